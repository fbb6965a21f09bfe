/*
 * Turns the app bar's raw vertical offset into three states and calls onStateChanged only when the
 * new state differs from the one seen on the previous offset event.
 */
package app.scroll;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener{
    public enum State{
        EXPANDED, COLLAPSED, IDLE;
    }

    /**
     * Starts as IDLE, so a first event in mid-scroll raises no callback.
     */
    private State state = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset){
        State stateNew = null;
        if(offset == 0){
            if(state != State.EXPANDED)
                onStateChanged(appBarLayout, State.EXPANDED);

            stateNew = State.EXPANDED;
        }else if(Math.abs(offset) >= appBarLayout.getTotalScrollRange()){
            if(state != State.COLLAPSED)
                onStateChanged(appBarLayout, State.COLLAPSED);

            stateNew = State.COLLAPSED;
        }else{
            if(state != State.IDLE)
                onStateChanged(appBarLayout, State.IDLE);

            stateNew = State.IDLE;
        }

        state = stateNew;
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
