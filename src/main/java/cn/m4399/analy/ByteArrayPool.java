/*
 * Keeps released byte buffers for reuse, capped at 4096 bytes in total. Two lists hold the same
 * buffers: sizeSortedList lets take find the smallest buffer that fits, and lruList records
 * insertion order so trimToSize drops the oldest first. currentSize must equal the summed lengths,
 * and every method is synchronized so the three stay consistent.
 */
package cn.m4399.analy;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 字节数组内存池
 * 读取响应数据时使用的缓冲区在用完之后放回池中复用
 */
public final class ByteArrayPool {
    public static final ByteArrayLengthComparator sizeComparator = new ByteArrayLengthComparator();
    public final ArrayList lruList = new ArrayList();//按放入顺序保存的缓冲区，超出限制时先移除最早放入的
    public final ArrayList sizeSortedList = new ArrayList(64);//按长度排序的缓冲区
    public int currentSize = 0;//当前池中的总字节数
    public final int sizeLimit; // 池中总字节数的上限

    public ByteArrayPool() {
        this.sizeLimit = 4096;
    }

    /**
     * Scans in ascending length, so the first hit is the smallest buffer that fits; with 512 and
     * 2048 pooled, take(1024) returns the 2048 one, which is longer than asked.
     */
    public final synchronized byte[] take(int requiredSize) {//获取字节数组
        //如果池中有长度大于等于所需长度的数组，则取出来
        //没有，则新建一个
        for (int i = 0; i < this.sizeSortedList.size(); ++i) {
            byte[] tempResult = (byte[]) this.sizeSortedList.get(i);
            if (tempResult.length >= requiredSize) {
                this.currentSize -= tempResult.length;
                this.sizeSortedList.remove(i);
                this.lruList.remove(tempResult);
                return tempResult;
            }
        }

        return new byte[requiredSize];
    }

    public final synchronized void put(byte[] buffer) {
        // A single buffer longer than 4096 bytes is never pooled.
        if (buffer != null && buffer.length <= this.sizeLimit) {
            this.lruList.add(buffer);
            int pos = Collections.binarySearch(this.sizeSortedList, buffer, sizeComparator);
            // binarySearch returns minus the insertion point minus one when absent, so -3 maps to
            // index 2; an equal-length match index also keeps the list sorted.
            int insertPos = pos < 0 ? -pos - 1 : pos; // 未找到时由返回值换算出插入位置
            this.sizeSortedList.add(insertPos, buffer);
            this.currentSize += buffer.length;
            this.trimToSize();
        }
    }

    public final synchronized void trimToSize() {
        while (this.currentSize > this.sizeLimit) {
            byte[] buffer = (byte[]) this.lruList.remove(0);
            // remove(Object) compares arrays by identity, so the exact evicted buffer is removed
            // even if another buffer has the same length.
            this.sizeSortedList.remove(buffer);
            this.currentSize -= buffer.length;
        }

    }
}
