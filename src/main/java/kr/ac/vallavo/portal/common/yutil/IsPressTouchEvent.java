/*
 * Touch listener that turns raw touch events into a pressed/unpressed callback and a click
 * callback, where a click fires only when the finger lifts inside the view's bounds.
 */
package kr.ac.vallavo.portal.common.yutil;

import android.view.MotionEvent;
import android.view.View;

public abstract class IsPressTouchEvent implements View.OnTouchListener {

    public abstract void click(View v);


    public abstract void ispress(View v,boolean b);

    //상하좌우 끝에 도달해서 여전히 눌려있는경우 안눌린 모션을 체크 하기위해
    private boolean isInside(View v, MotionEvent event) {
        if(v.getWidth()>=(event.getX()) && 0.0f<=(event.getX())
                && v.getHeight()>=(event.getY()) && 0.0f<=(event.getY())){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns true for every event so the view keeps receiving MOVE and UP. Example: an UP inside
     * the view calls ispress(true), then ispress(false), then click.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if(isInside(v, event)){
            ispress(v,true);
        }else{
            ispress(v,false);
        }

        if(event.getAction()!=MotionEvent.ACTION_DOWN && event.getAction()!=MotionEvent.ACTION_MOVE){
            ispress(v,false);
        }

        if(event.getAction()==MotionEvent.ACTION_UP){
            if(isInside(v, event)) {
                ispress(v, false);
                click(v);
            }
        }
        return true;
    }

}
