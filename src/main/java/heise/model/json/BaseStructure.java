/*
 * Jackson-bound list of path strings; unknown JSON properties are ignored.
 */
package heise.model.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseStructure
{
    public List<String> paths;
}
