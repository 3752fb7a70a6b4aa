/*
 * Stand-in for android.databinding.ViewDataBinding, the base of generated layout bindings in the
 * data-binding runtime, which no registry here serves: the members the app calls. Bindings are
 * applied at once when executePendingBindings is called.
 */
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return this.root;
    }

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract void executeBindings();

    /**
     * Runs executeBindings every time; the library skips it when nothing is pending.
     */
    public void executePendingBindings() {
        executeBindings();
    }
}
