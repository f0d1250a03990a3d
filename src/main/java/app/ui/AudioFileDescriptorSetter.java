/*
 * Holds a descriptor string and, when run, passes it to the given view's AudioView through
 * setAudioFileDescriptor.
 */
package app.ui;

public final class AudioFileDescriptorSetter implements Runnable {

    private String descriptor;
    private AudioPlayerView view;

    public AudioFileDescriptorSetter(final AudioPlayerView view, final String descriptor) {
        this.view = view;
        this.descriptor = descriptor;
    }

    @Override
    public final void run() {
        view.audioPlayer.setAudioFileDescriptor(descriptor);
    }
}
