// Stand-in for KJFrame's AdapterHolder (no registry serves KJFrame): one row's view and its children.
package org.kymjs.kjframe.widget;

import android.view.View;
import android.widget.TextView;

public class AdapterHolder {
    final View root;

    AdapterHolder(View root) {
        this.root = root;
        root.setTag(this);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        return (V) root.findViewById(id);
    }

    public void setText(int id, CharSequence text) {
        this.<TextView>getView(id).setText(text);
    }
}
