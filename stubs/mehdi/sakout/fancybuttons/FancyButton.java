/*
 * Stand-in for the FancyButton library, which no registry here serves: a flat button, with no
 * minimum size or padding of its own, whose icon is drawn above its centred text.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

public class FancyButton extends Button {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setGravity(Gravity.CENTER);
    }

    public void setIconResource(int resourceId) {
        setCompoundDrawablesWithIntrinsicBounds(0, resourceId, 0, 0);
    }
}
