/*
 * Answers a long press by showing a dialog titled with the stored contact name, whose entries come
 * from an array resource; the chosen entry is passed to MenuItemClickListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

import net.weldabex.ShowMessagesEmoticon;
import net.weldabex.StaticVar;

public class ContactMenuLongClickListener2 implements View.OnLongClickListener {
    final ShowMessagesEmoticon emoticon;

    public ContactMenuLongClickListener2(ShowMessagesEmoticon owner) {
        emoticon = owner;
    }

    public boolean onLongClick(View view1) {
        try {

            AlertDialog.Builder adb = new AlertDialog.Builder(emoticon);
            adb.setTitle("Menu for contact : " + StaticVar.getStr(ShowMessagesEmoticon.getAppContext(emoticon), "contactname"));
            // MenuItemClickListener reads the same array resource id, so its item index lines up
            // with these entries.
            adb.setItems(2131558401, new MenuItemClickListener(this));
            adb.create();
            adb.show();
        } catch (Exception e) {
            Log.e("ChatApp", Log.getStackTraceString(e));
        }
        // Returning true consumes the long press, so no ordinary click follows it, even when
        // building the dialog failed.
        return true;
    }
}
