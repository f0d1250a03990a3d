/*
 * Renders PDF page thumbnails on one background thread shared through a lazily created singleton.
 * Callers queue file paths with enqueuePath, which starts the thread on first use. run takes paths
 * from the deque, opens each document and, for every page without a non-empty "-trim.png" file
 * beside the PDF, generates one and posts a PdfIconCreatedEvent with its path. shutdown clears the
 * running flag, interrupts the thread and drops the singleton.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.Page;
import com.evleno.content.scrubber.events.PdfIconCreatedEvent;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;

public class PdfIconCreator extends Thread
{
    /**
     * Volatile so the unlocked null check in getInstance sees an instance fully published inside
     * the lock.
     */
    private static volatile PdfIconCreator instance = null;
    private final Context context = MainApplication.getInstance();

    public static final PdfIconCreator getInstance()
    {
        if (instance == null)
        {
            synchronized (PdfIconCreator.class)
            {
                if (instance == null)
                {
                    instance = new PdfIconCreator();
                }
            }
        }

        return instance;
    }

    public static final void shutdown()
    {
        synchronized (PdfIconCreator.class)
        {
            if (instance != null)
            {
                PdfIconCreator creator = instance;
                if (creator.running)
                {
                    creator.running = false;
                    creator.interrupt();
                }
            }
            // A Thread can be started only once, so clearing the reference lets getInstance build
            // a fresh, startable creator after shutdown.
            instance = null;
        }
    }

    /**
     * Paths are added with offerFirst and taken with takeFirst, so the most recently queued file
     * is rendered first.
     */
    private final LinkedBlockingDeque<String> pathQueue = new LinkedBlockingDeque<String>();

    private volatile boolean running = false;
    private Handler handler = new Handler();

    private PdfIconCreator()
    {
    }

    public final void enqueuePath(String path)
    {
        // A path already waiting is not queued twice; one that run has already taken is no longer
        // in the deque and can be queued again.
        if (!pathQueue.contains(path))
        {

            Logger.info("PdfIconCreator", "Queueing path : " + path);
            pathQueue.offerFirst(path);
            // The running check and start share this lock so concurrent callers start this thread
            // at most once.
            synchronized (this)
            {
                if (!running)
                {
                    running = true;

                    try
                    {
                        start();
                    }
                    catch (IllegalThreadStateException ex)
                    {
                        // thread is already running, no need to start.
                    }
                }
            }
        }
    }

    @Override
    public void run()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        String filePath = null;
        String supposedThumb;
        // takeFirst blocks while the deque is empty; the interrupt from shutdown wakes it so the
        // loop can see running is false.
        while (running)
        {
            try
            {
                filePath = pathQueue.takeFirst();
            }
            catch (InterruptedException e)
            {
                // not relevant
            }

            if (!TextUtils.isEmpty(filePath))
            {
                Logger.info("PdfIconCreator", "Starting rendering of path : " + filePath);

                PdfThumbnailGenerator pdfRenderer = null;
                PDFDoc doc = null;

                try
                {
                    // Strips the extension: "/docs/a.pdf" gives "/docs/a", so page 2 maps to
                    // "/docs/a-2-trim.png"; a path with no dot is used whole.
                    int lastIndexOf = filePath.lastIndexOf(".");
                    String basePath = filePath;
                    if (lastIndexOf >= 0)
                        basePath = basePath.substring(0, lastIndexOf);

                    pdfRenderer = new PdfThumbnailGenerator(context, true);
                    doc = new PDFDoc(filePath);
                    int count = doc.getPageCount();

                    for (int i = 1; i <= count; i++)
                    {
                        // Once stopped, the remaining pages are skipped without rendering and the
                        // document is closed in finally.
                        if (!running)
                        {
                            Logger.info("PdfIconCreator", "Something changed or it stopped running!");
                            continue;
                        }
                        supposedThumb = basePath + '-' + i + "-trim.png";

                        File f = new File(supposedThumb);
                        boolean exists = f.exists();
                        if (exists)
                        {
                            // A zero-length file counts as missing, so an empty thumbnail is
                            // rendered again.
                            exists = f.length() > 0;
                        }

                        if (!exists)
                        {
                            // do actual render
                            Page page = doc.getPage(i);

                            String fullPathKey = AnnouncementHelper.makeCacheKey(filePath, i);
                            pdfRenderer.generateThumbnail(page, fullPathKey, supposedThumb);

                            // post messages.
                            EventBus.getDefault().post(new PdfIconCreatedEvent(supposedThumb));
                        }
                    }

                    try
                    {
                        // Pauses 400 ms after each document before taking the next path.
                        Thread.sleep(400);
                    }
                    catch (InterruptedException ex)
                    {
                        // not relevant
                    }

                }
                catch (PDFNetException ex)
                {
                    Logger.error("PdfIconCreator", ex.getMessage(), ex);
                }
                finally
                {
                    // Renderer and document are released whether rendering finished or a
                    // PDFNetException stopped it.
                    if (pdfRenderer != null)
                        pdfRenderer.release();
                    if (doc != null)
                    {
                        try
                        {
                            doc.close();
                        }
                        catch (PDFNetException ex)
                        {
                            Logger.error("PdfPreparer", ex.getMessage(), ex);
                        }
                    }
                }
            }
        }
    }
}
