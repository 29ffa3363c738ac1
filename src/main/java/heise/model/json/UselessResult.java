/*
 * Adds nothing to ResponseStatus; serves as a distinct response type.
 */
package heise.model.json;

public class UselessResult extends ResponseStatus
{
}
