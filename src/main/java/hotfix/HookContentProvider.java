package hotfix;

import com.m4399.module_runtime.app.hook.provider.ContentProviderStubBase;

/**
 * 一个ContentProvider桩的实现。
 */
public class HookContentProvider extends ContentProviderStubBase {

}
