/*
 * A Button drawn upside down: onDraw flips the canvas vertically before the normal Button drawing
 * runs, while layout and touch handling stay as they are.
 */
package jp.co.lannenia.memo.toremember;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

public class ReverseBtn extends Button {
    public ReverseBtn(Context context) {
        super(context);
    }

    public ReverseBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReverseBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Moves the origin to the bottom edge, then mirrors Y, so the flipped content lands back
        // inside the button's bounds.
        canvas.translate(0,this.getHeight());
        canvas.scale(1,-1);

        super.onDraw(canvas);
    }
}
