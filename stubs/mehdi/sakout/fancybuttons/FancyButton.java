/*
 * Stand-in for the FancyButton library, which no registry here serves: a plain Button whose icon
 * is drawn above its text.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconResource(int resourceId) {
        setCompoundDrawablesWithIntrinsicBounds(0, resourceId, 0, 0);
    }
}
