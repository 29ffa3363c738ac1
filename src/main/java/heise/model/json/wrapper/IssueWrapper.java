/*
 * Wraps a list of IssueMeta under issues; subclasses reuse this shape.
 */
package heise.model.json.wrapper;

import heise.model.json.IssueMeta;

import java.util.List;

public class IssueWrapper
{
    public List<IssueMeta> issues;
}
