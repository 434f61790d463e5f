/*
 * Lists the resolver kinds with their integer codes. valueOf maps a code back to a constant,
 * sending null and any unknown code to LocalDns, and toString returns each constant's name from
 * its code.
 */
package com.framework.models;

public enum DnsType {
    LocalDns(0),
    TXDns(1),
    ALDns(2);

    private int mType;

    private DnsType(int type) {
        mType = type;
    }

    /**
     * Overloads the generated valueOf(String), e.g. 2 gives ALDns and 7 gives LocalDns.
     */
    public static DnsType valueOf(Integer type) {
        if (type != null) {
            switch (type) {
                case 1:
                    return TXDns;
                case 2:
                    return ALDns;
                default:
                    return LocalDns;
            }
        } else {
            return LocalDns;
        }
    }

    public int getValue() {
        return mType;
    }

    @Override
    public String toString() {
        switch (mType) {
            case 1:
                return "TXDns";
            case 2:
                return "ALDns";
            default:
                return "LocalDns";
        }
    }
}
