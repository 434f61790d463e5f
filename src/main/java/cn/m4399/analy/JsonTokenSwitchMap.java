/*
 * Maps each JsonToken ordinal to a case number, from 1 for BOOLEAN to 6 for NULL. Tokens not
 * listed, such as END_OBJECT, stay at 0. Indexing by ordinal keeps the table correct whatever
 * order the enum declares its constants in.
 */
package cn.m4399.analy;

import android.util.JsonToken;

// JsonToken 的 switch 映射表
public abstract class JsonTokenSwitchMap {
    public static final int[] $SwitchMap$android$util$JsonToken;

    static {
        int[] map = new int[JsonToken.values().length];
        map[JsonToken.BOOLEAN.ordinal()] = 1;
        map[JsonToken.NUMBER.ordinal()] = 2;
        map[JsonToken.STRING.ordinal()] = 3;
        map[JsonToken.BEGIN_OBJECT.ordinal()] = 4;
        map[JsonToken.BEGIN_ARRAY.ordinal()] = 5;
        map[JsonToken.NULL.ordinal()] = 6;
        $SwitchMap$android$util$JsonToken = map;
    }
}
