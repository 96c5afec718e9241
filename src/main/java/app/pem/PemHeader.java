/*
 * Holds one PEM header line as a name and value, either of which may be null, and gives it value
 * equality. equals checks both fields with a null-tolerant comparison and hashCode mixes the same
 * two fields the same way, so equal headers always hash alike.
 */
package app.pem;

public class PemHeader
{
    private String name;
    private String value;

    public PemHeader(
            String name,
            String value)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * A null string hashes to 1, so a header with both fields null hashes to 1 + 31 * 1 = 32.
     */
    private int nullSafeHash(
            String s)
    {
        return s == null ? 1 : s.hashCode();
    }

    private boolean nullSafeEquals(
            String s1,
            String s2)
    {
        if (s1 == s2)
        {
            return true;
        }

        if ((s1 == null) || (s2 == null))
        {
            return false;
        }

        return s1.equals(s2);
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public boolean equals(
            Object o)
    {
        if (!(o instanceof PemHeader))
        {
            return false;
        }

        PemHeader other = (PemHeader)o;

        return (other == this)
                || (nullSafeEquals(this.name, other.name) && nullSafeEquals(this.value, other.value));
    }

    @Override
    public int hashCode()
    {
        return nullSafeHash(this.name) + 31 * nullSafeHash(this.value);
    }
}
