// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.fragments;

import android.view.View;

import butterknife.Unbinder;

public class ContactsBaseFragment_ViewBinding<T extends ContactsBaseFragment> implements Unbinder {
    protected T target;
    public ContactsBaseFragment_ViewBinding(T target, View source) { this.target = target; }
    @Override
    public void unbind() { target = null; }
}
