/*
 * A LinearLayout that, when given both proportions and a scale type, waits for its first layout
 * pass and then rewrites its own layout size so that one side follows the other. The constructors
 * read three styled attributes and call balanceXY, which registers a one-shot global layout
 * listener. That listener reads the measured side, computes the other, writes both into the layout
 * params and then removes itself.
 */
package it.moko.ilnostrocomune.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import it.moko.ilnostrocomune.R;

public class BalancedLayout extends LinearLayout {
    
    //=============================================================================================
    // VARIABLES
    //=============================================================================================  
    
    float proportionHeight=-1;
        
    float proportionWidth=-1;

    /**
     * A value of 1 keeps the width and derives the height, and 2 keeps the height and derives the
     * width. Any other value, including the default 0, leaves the size alone.
     */
    int scaleType=0;

    //=============================================================================================
    // CREATOR
    //============================================================================================= 
    
    /* public */public BalancedLayout(Context context) {
        super(context);  
            
        // With no attributes both proportions stay at -1, so this call registers nothing.
        balanceXY();
    }
    
    /* public */public BalancedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BalancedLayout);
        // Attributes are read by index within R.styleable.BalancedLayout: 0 is the height, 1 the
        // width and 2 the scale type. The recycle call below hands the array back and must come
        // after the last read.
        proportionHeight=a.getFloat(0, -1);
        proportionWidth=a.getFloat(1, -1);
        scaleType = a.getInt(2, 0);
        a.recycle(); 
        
        balanceXY();
    }
    
    /* public */public BalancedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BalancedLayout, defStyle, 0);
        proportionHeight=a.getFloat(0, -1);
        proportionWidth=a.getFloat(1, -1);
        scaleType = a.getInt(2, 0);
        a.recycle(); 
        
        balanceXY();
    }
     
    //=============================================================================================
    // BALANCE METHODS
    //=============================================================================================
    
    /* private */private void balanceXY() {
        if ((proportionWidth>=0 && proportionHeight>=0)) {      
            // vincola la dimensione X
            if (scaleType == 1) {
                // Example: a width of 600 with proportions 9 high by 16 wide gives 600*9/16 =
                // 337.5. That is halved to 168.75 and rounded to 169 px of height.
                this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override public void onGlobalLayout() {
                        int currentWidth=BalancedLayout.this.getWidth();
                        float currentHeight=(currentWidth*proportionHeight)/proportionWidth;
                        BalancedLayout.this.getLayoutParams().height=Math.round(currentHeight/2);
                        BalancedLayout.this.getLayoutParams().width=currentWidth;
                        // rimuovi il listener
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            // The listener removes itself after its first run, so later size
                            // changes are not balanced again. The older method name is the one
                            // available below Jelly Bean.
                            BalancedLayout.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            BalancedLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    } 
                }); 
            }
            
            // vincola la dimensione Y
            if (scaleType == 2) {
                this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override public void onGlobalLayout() {
                        int currentHeight=BalancedLayout.this.getHeight();
                        // Example: a height of 400 with proportions 16 wide by 9 high gives
                        // 400*16/9 ≈ 711.1, which is halved and rounded to 356 px of width.
                        float currentWidth=(currentHeight*proportionWidth)/proportionHeight;
                        BalancedLayout.this.getLayoutParams().height=currentHeight;
                        BalancedLayout.this.getLayoutParams().width=Math.round(currentWidth/2);
                        // rimuovi il listener
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            BalancedLayout.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            BalancedLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    } 
                }); 
            }
        }
    }
}
