package com.miterex.sdk.uisdk.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EndlessScrollListenerTest {

    @Test
    public void asksForTheNextPageOncePerNewBottom() {
        List<Integer> pages = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener();
        listener.setCheckBottomListener(pages::add);
        listener.onScroll(null, 0, 10, 20);  // not at the bottom
        listener.onScroll(null, 10, 10, 20); // bottom of page 1
        listener.onScroll(null, 11, 9, 20);  // still the same bottom
        listener.onScroll(null, 30, 10, 40); // page 2 arrived, its bottom
        listener.onScroll(null, 30, 10, 40);
        // The arguments are first visible, visible count and total. 10+10 reaches 20 and asks for
        // page 2. 11+9 is still the bottom at 20, so nothing is asked. 30+10 reaches 40 and asks
        // for page 3 only once, though it is scrolled there twice.
        assertEquals(List.of(2, 3), pages);
    }
}
