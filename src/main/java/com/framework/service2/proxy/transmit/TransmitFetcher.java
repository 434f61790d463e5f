/*
 * Supplies the ITransmit channel to the remote process, plus a recovery hook that receives the
 * failure and its attempt count.
 */
package com.framework.service2.proxy.transmit;

import android.os.RemoteException;

import com.framework.service2.aidl.ITransmit;

public interface TransmitFetcher {

    ITransmit createTransmit() throws RemoteException;

    /**
     * 在调用ITransmit的时候，通信异常，或者对端进程被杀死，调用此接口。
     *
     * @param throwable
     * @param count 异常次数
     */
    void error(Throwable throwable, int count) throws Exception;

}
