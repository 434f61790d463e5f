/*
 * Converts non-negative ints to and from base-62 text, using digits, then lowercase letters, then
 * uppercase letters. Encoding takes repeated remainders by 62, appending the least significant
 * digit first and reversing at the end. Decoding reverses the string so that each character's
 * index equals its power of 62, then sums digit × 62^index.
 */
package com.framework.net;

public class Base62 {
    private static final String BASE = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    
    /**
     * Negative input skips the loop and yields an empty string.
     */
    public static String fromBase10(int i) {
        StringBuilder sb = new StringBuilder("");
        if(i == 0) {
            return "0";
        }
        while(i > 0) {
            // For example, 125: 125 % 62 = 1 appends '1' and leaves 2; 2 appends '2' and leaves 0;
            // reversing gives "21".
            i = fromBase10(i, sb);
        }
        return sb.reverse().toString();
    }
    
    private static int fromBase10(int i, StringBuilder sb) {
        int rem = i % 62;
        sb.append(BASE.charAt(rem));
        return i / 62;
    }
    
    public static int toBase10(String s) {
        char[] chars = new StringBuilder(s).reverse().toString().toCharArray();
        return toBase10(chars);
    }
    
    private static int toBase10(char[] chars) {
        int sum = 0;
        for(int i = chars.length - 1; i >= 0; i--) {
            // A character not in BASE gives an index of -1, so its place value is subtracted.
            int p = BASE.indexOf(chars[i]);
            int result = toBase10(p, i);
            sum += result;
        }
        return sum;
    }
    
    private static int toBase10(int value, int pos) {
        // For example, "21" reversed is "12": '1' at index 0 adds 1 and '2' at index 1 adds 124,
        // for a sum of 125.
        return value * (int)Math.pow(62, pos);
    }
    
}
