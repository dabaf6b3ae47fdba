/*
 * Keeps a session's three fields behind final accessors: getName returns what setId stored,
 * getValue returns what setName stored, and isConnected reports the flag last passed to setSecure,
 * which starts false.
 */
package unnamed;

public abstract class AbstractClientConnection implements ClientSession {
    private String name;
    private String value;
    private boolean closed = false;
    
    @Override
    public final String getName() {
        return this.name;
    }
    
    @Override
    public final void setId( String value ) {
        this.name = value;
    }
    
    @Override
    public final void setName( String value ) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
    
    @Override
    public final boolean isConnected() {
        return this.closed;
    }
    
    @Override
    public final void setSecure( boolean value ) {
        this.closed = value;
    }
}
