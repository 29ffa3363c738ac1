package heise.model.json;

/**
 * Status code plus message; the int constructor leaves message null.
 */
public class ResponseStatus
{
    public int status;
    public String message;

    public ResponseStatus()
    {
    }

    public ResponseStatus(int status)
    {
        this.status = status;
    }
}
