/*
 * Singly linked list of PendingPost nodes joined through next, with head and tail guarded by the
 * instance lock. enqueue appends and wakes waiters, dequeue pops the head or returns null, and
 * take waits up to one second once when the queue is empty, so it can still return null.
 */
package app.ui;

/**
 * A thread-safe FIFO queue of pending posts
 */
public final class TaskQueue
{
	private PendingPost head;
	private PendingPost tail;

	public synchronized void enqueue(PendingPost pendingPost)
	{
		if (pendingPost == null)
		{
			throw new NullPointerException("null cannot be enqueued");
		}

		if (tail != null)
		{
			tail.next = pendingPost;
			tail = pendingPost;
		}
		else if (head == null)
		{
			head = tail = pendingPost;
		}
		else
		{
			throw new IllegalStateException("Head present, but no tail");
		}

		notifyAll();
	}

	public synchronized PendingPost dequeue()
	{
		PendingPost localPendingPost = head;

		if (head != null)
		{
			head = head.next;

			// Emptying the list also clears tail, so enqueue can tell empty from broken.
			if (head == null)
			{
				tail = null;
			}
		}

		return localPendingPost;
	}

	public synchronized PendingPost take() throws InterruptedException
	{
		if (head == null)
		{
			wait(1000);
		}

		return dequeue();
	}
}
