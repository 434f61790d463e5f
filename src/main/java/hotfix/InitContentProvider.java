/*
 * GameInitProvider subclass that adds no members of its own.
 */
package hotfix;

import com.m4399.module_runtime.app.GameInitProvider;

public class InitContentProvider extends GameInitProvider {

}
