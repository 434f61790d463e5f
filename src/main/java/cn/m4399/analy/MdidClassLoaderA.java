/*
 * Names the four classes that OaidProvider resolves by reflection, for the layout with the
 * listener under core and the supplier under supplier. Each lookup throws ClassNotFoundException
 * when that class is absent.
 */
package cn.m4399.analy;

public final class MdidClassLoaderA extends OaidProvider {
    @Override
    public final Class loadCallbackInterface() throws ClassNotFoundException {
        return Class.forName("com.bun.miitmdid.core.IIdentifierListener");
    }

    @Override
    public final Class loadSupportClass() throws ClassNotFoundException {
        return Class.forName("com.bun.miitmdid.supplier.IdSupplier");
    }

    @Override
    public final Class loadEntryClass() throws ClassNotFoundException {
        return Class.forName("com.bun.miitmdid.core.JLibrary");
    }

    @Override
    public final Class loadSdkClass() throws ClassNotFoundException {
        return Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
    }
}
