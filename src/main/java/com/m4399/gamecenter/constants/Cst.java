/*
 * Holds shared constants; the nested Page class defines the page link scheme.
 */
package com.m4399.gamecenter.constants;

/**
 * 常量
 */

public class Cst {




    public final static class Page {


        public final static String SCHEME = "action";







    }






}
