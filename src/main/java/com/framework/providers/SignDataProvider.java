/*
 * A network provider that signs each request. The subclass fills the sign parameters, and
 * buildRequestParams sorts their keys, copies each non-empty value into the request, and joins
 * those values in key order. The joined string goes through buildSignValue, and the result is
 * stored under "sign". For example, {b:"2", a:"1", c:""} gives key order a, b, c; c is skipped,
 * and the string signed is "12". Keys never enter the string.
 */
package com.framework.providers;

import android.text.TextUtils;

import com.framework.jni.NativeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签名的 Provider
 */
public abstract class SignDataProvider extends NetworkDataProvider {

    protected abstract void buildSignRequestParams(String url,
                                                   Map<String, String> requestParams);

    /**
     * 根据参数拼接后的值 进行后续的签名操作
     *
     * @param preSignVal
     * @return
     */
    protected String buildSignValue(String preSignVal) {
        // The default hands the joined values to NativeHelper.getServerApi; subclasses override
        // this to sign differently.
        return NativeHelper.getServerApi(preSignVal);
    }

    @Override
    protected void buildRequestParams(String url,
                                      Map requestParams) {
        Map<String, String> signParams = new HashMap<>();
        buildSignRequestParams(url, signParams);
        // 将签名参数按字典排序
        List<String> signKeys = new ArrayList<>(signParams.keySet());
        Collections.sort(signKeys);
        StringBuilder stringBuilder = new StringBuilder();
        for (int index = 0; index < signKeys.size(); index++) {
            String key = signKeys.get(index);
            String value = signParams.get(key);
            if (!TextUtils.isEmpty(value)) {
                requestParams.put(key, value);
                stringBuilder.append(value);
            }
        }
        String preSignVal = stringBuilder.toString();
        // This is written after the copied parameters, so it replaces any "sign" value supplied by
        // the subclass. Such a value would still have been part of the signed string.
        requestParams.put("sign", buildSignValue(preSignVal));
    }

}
