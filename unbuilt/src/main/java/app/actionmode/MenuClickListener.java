/*
 * Handles a menu click in one of two ways, by kind. Kind 0 calls a g0.d_2 item's d function with a
 * RefreshScope's session. Any other kind launches a TextClassification's intent through
 * ActionBarComposables.sendPendingIntent. Every click reports itself handled.
 */
package app.actionmode;

import android.app.PendingIntent;
import android.content.Context;
import android.view.MenuItem;
import android.view.textclassifier.TextClassification;

public final class MenuClickListener implements MenuItem.OnMenuItemClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public MenuClickListener(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (this.kind) {
            case 0:
                g0.d_2 menuItem = (g0.d_2) this.first;
                RefreshScope refreshScope = (RefreshScope) this.second;
                menuItem.d.invoke(refreshScope.session);
                break;
            default:
                Context context = (Context) this.first;
                TextClassification textClassification = (TextClassification) this.second;
                String text = textClassification.getText();
                // The request code is the text's hashCode, or 0 for null text, so two
                // classifications with equal text share a request code.
                ActionBarComposables.sendPendingIntent(PendingIntent.getActivity(context, text != null ? text.hashCode() : 0, textClassification.getIntent(), 201326592));
                break;
        }
        return true;
    }
}
