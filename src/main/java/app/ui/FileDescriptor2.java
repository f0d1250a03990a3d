/*
 * Mutable data holder for a file entry with a public path, label, checksum, content type and
 * enabled flag. Its private key and PageRange owner are set only by the seven-argument
 * constructor; the no-argument constructor leaves every field at its default.
 */
package app.ui;

public final class FileDescriptor2
{
    public String path;
    public String label;
    public String checksum;
    public String contentType;
    public boolean enabled;
    private PageRange owner;
    private String key;

    public FileDescriptor2()
    {
    }

    public FileDescriptor2(final String key,
                           final String path,
                           final String label,
                           final String checksum,
                           final String contentType,
                           final boolean enabled,
                           final PageRange owner)
    {
        this.key = key;
        this.path = path;
        this.label = label;
        this.checksum = checksum;
        this.contentType = contentType;
        this.enabled = enabled;
        this.owner = owner;
    }
}
