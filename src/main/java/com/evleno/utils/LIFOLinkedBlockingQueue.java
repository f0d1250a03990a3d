package com.evleno.utils;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Linked Blocking Queue but just adds to the front to be used it as LIFO queue
 */
public class LIFOLinkedBlockingQueue<E> extends LinkedBlockingDeque<E> {

    public LIFOLinkedBlockingQueue() {
        super();
    }

    public LIFOLinkedBlockingQueue(int capacity) {
        super(capacity);
    }

    public LIFOLinkedBlockingQueue(Collection<? extends E> c) {
        super(c);
    }

    /**
     * Inserts at the head, so poll and take return the most recently offered element first; thread
     * pool executors enqueue through offer.
     */
    @Override
    public boolean offer(E e) {
        return super.offerFirst(e);
    }
}
