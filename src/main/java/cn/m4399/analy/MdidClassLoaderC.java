/*
 * Names the identifier SDK classes for the layout whose listener and supplier live in the
 * interfaces package. This layout has no entry class: loadEntryClass returns null rather than
 * throwing, and initEntry is overridden to do nothing.
 */
package cn.m4399.analy;

import android.content.Context;

public final class MdidClassLoaderC extends OaidProvider {
    @Override
    public final Class loadCallbackInterface() throws ClassNotFoundException {
        return Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
    }

    @Override
    public final void initEntry(Context context) {
    }

    @Override
    public final Class loadSupportClass() throws ClassNotFoundException {
        return Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
    }

    @Override
    public final Class loadEntryClass() {
        return null;
    }

    @Override
    public final Class loadSdkClass() throws ClassNotFoundException {
        return Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
    }
}
