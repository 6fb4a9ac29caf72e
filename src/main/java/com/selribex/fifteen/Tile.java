/*
 * Tile is a centred text view for one board cell. Value 0 is the blank, shown with no text and no
 * background. posX and posY are its column and row, set by Game.createTiles and Matrix.setTilePos.
 */
package com.selribex.fifteen;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

public class Tile extends AppCompatTextView {
    public int tileValue = 0;
    public int posX = 0;
    public int posY = 0;

    public Tile(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int colorLight = ContextCompat.getColor(context, R.color.colorPrimary);
        setTextColor(colorLight);
    }

    public void setTileValue(int value) {
        tileValue = value;

        if (value > 0) {
            setText(String.valueOf(value));
            this.setBackgroundResource(R.drawable.bg_tile);
        } else {
            setText("");
            this.setBackgroundResource(0);
        }
    }
}
