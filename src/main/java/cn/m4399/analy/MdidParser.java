package cn.m4399.analy;

/** Type of MiitIdLoader.fifthProvider, which nothing reads. */
public final class MdidParser {
}
