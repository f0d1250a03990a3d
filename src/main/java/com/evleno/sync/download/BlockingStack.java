/*
 * Makes the deque last-in-first-out: offer, add and put all insert at the head, so calls that
 * remove from the head, such as take and poll, return the newest element first.
 */
package com.evleno.sync.download;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class BlockingStack<E> extends LinkedBlockingDeque<E>
{
    @Override
    public boolean offer(E e)
    {
        return super.offerFirst(e);
    }

    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException
    {
        return super.offerFirst(e, timeout, unit);
    }

    @Override
    public boolean add(E e)
    {
        return super.offerFirst(e);
    }

    @Override
    public void put(E e) throws InterruptedException
    {
        super.putFirst(e);
    }
}
