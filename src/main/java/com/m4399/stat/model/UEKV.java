/*
 * Builds a key-value analytics event and files it into an AnalyticsLog under an account id. The
 * constructor names the event, stamps the current time, converts the property map into
 * PropertyValue entries capped at 100, and records count and duration. packIntoAnalyticsLog
 * searches the log's InstantMsg list for the account id, appends a new message if none matches,
 * then adds this event to it.
 */
package com.m4399.stat.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * key_value 事件
 */
public class UEKV extends Event implements IProtocol {

    /**
     * 设置事件
     *
     * @param eventId     事件ID
     * @param properties  属性键值对集
     * @param duration    事件的持续时间
     * @param accumulator 事件的数量
     */
    public UEKV(String eventId, Map<String, Object> properties, long duration, int accumulator) {
        setName(eventId);
        setTimeStamp(System.currentTimeMillis());
        // Values are converted and capped before storage; an empty map leaves properties empty.
        setProperties(mapTransformToString_PropertyValueMap(properties));
        if (getProperties().size() > 0) {
            // setKV receives the caller's original map, and only when at least one converted entry
            // was kept.
            setKV(properties);
        }
        // A zero or negative count is recorded as 1, e.g. 0 gives 1 while 5 stays 5.
        setAcc(accumulator <= 0 ? 1 : accumulator);
        // Duration is left unset unless positive, so 0 or a negative value changes nothing.
        if (duration > 0) {
            setDuration(duration);
        }
    }

    /**
     * @param properties 属性键值对
     * @return <String, PropertyValue> 转为键值PropertyValue对序列
     */
    private HashMap<String, PropertyValue> mapTransformToString_PropertyValueMap(Map<String, Object> properties) {
        Iterator<Map.Entry<String, Object>> iterator = properties.entrySet().iterator();
        // 遍历传入的Properties来转换为 <String, PropertyValue>对序列，最多保留100个
        HashMap<String, PropertyValue> property = new HashMap<>();
        Map.Entry<String, Object> entry;
        PropertyValue propertyValue;
        // i grows only when an entry is stored, so the cap counts kept entries; entries after the
        // first 100 kept, in the map's iteration order, are dropped.
        for (int i = 0; i < 100 && iterator.hasNext();) {
            entry = iterator.next();
            propertyValue = new PropertyValue();
            Object obj = entry.getValue();
            if (obj instanceof String) {
                propertyValue.setPropertyValueStringType((String) obj);
            } else if (obj instanceof Long) {
                propertyValue.setPropertyValueLongType((Long) obj);
            } else if (obj instanceof Integer) {
                propertyValue.setPropertyValueLongType(((Integer) obj).longValue());
            } else if (obj instanceof Float) {
                // Floating values are truncated toward zero by longValue, e.g. 3.9 becomes 3 and
                // -2.7 becomes -2.
                propertyValue.setPropertyValueLongType(((Float) obj).longValue());
            } else if (obj instanceof Double) {
                propertyValue.setPropertyValueLongType(((Double) obj).longValue());
            } else if (obj instanceof JSONObject){
                propertyValue.setPropertyValueJSONType(obj.toString());
            } else {
                // Any other type, including a null value, is stored as an empty string.
                propertyValue.setPropertyValueStringType("");
            }
            if (propertyValue.isSet()) { // 只放入已设置取值的属性
                property.put(entry.getKey(), propertyValue);
                i++;
            }
        }
        return property;
    }

    @Override
    public void packIntoAnalyticsLog(AnalyticsLog analyticsLog, String accountID) {
        // 找到符合 ID 的InstantMsg对象
        InstantMsg tmpInstantMsg = null;
        if (analyticsLog.getInstantMsgListSize() > 0) {
            for (InstantMsg instantMsg : analyticsLog.getInstantMsgList()) {
                if (accountID.equals(instantMsg.getId())) {
                    tmpInstantMsg = instantMsg;
                    break;
                }
            }
        }
        if (tmpInstantMsg == null) {
            tmpInstantMsg = new InstantMsg();
            tmpInstantMsg.setId(accountID);
            analyticsLog.addInInstantMsgList(tmpInstantMsg);
        }

        tmpInstantMsg.addInEventList(this);
    }
}
