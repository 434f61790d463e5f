/*
 * Stand-in for the virtual-app engine's proxy activity of game process P0 (a host program: the
 * engine plugin, not in the first commit, brings the concrete stub activities that the manifest
 * declares). It answers the action com.quhe.activity.proxyP0 in the app's package. As the engine's
 * proxy does, through the app's own hotfix.StubActivity.ProxyActivity, it creates the activity that
 * the "className" extra names, attaches itself as that activity's base context and hands it onCreate
 * and onActivityResult.
 */
package com.pm.api.stub;

import hotfix.StubActivity;

public class ProxyActivityP0 extends StubActivity.ProxyActivity {
}
