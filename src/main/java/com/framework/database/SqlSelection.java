/*
 * Clauses are added one call at a time; getSelection and getParameters then hand out the joined
 * where text and its values as an array.
 */
package com.framework.database;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A where clause built from parts joined with AND, with their parameters in order.
 */
public class SqlSelection {
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mParameters = new ArrayList<>();

    public void appendClause(String clause, String[] parameters) {
        // A null or empty clause is skipped together with its parameters, so the values stay
        // aligned with the placeholders.
        if (TextUtils.isEmpty(clause)) {
            return;
        }
        // Example: "a=?" then "b=?" gives "(a=?) AND (b=?)".
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append("(").append(clause).append(")");
        if (parameters != null) {
            mParameters.addAll(Arrays.asList(parameters));
        }
    }

    public String getSelection() {
        return mWhere.toString();
    }

    public String[] getParameters() {
        return mParameters.toArray(new String[0]);
    }
}
