package com.galrilix.core.slidedetails;

/** Implemented by screens that open and close a SlideDetailsLayout. */
public interface ISlideCallback {

    void openDetails(boolean animate);

    void closeDetails(boolean animate);
}
