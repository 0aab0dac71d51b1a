/*
 * Request type that only passes its tag to BaseRequest's constructor.
 */
package requests;

import base.BaseRequest;

public class TaggedRequest extends BaseRequest {
    public TaggedRequest(String tag) {
        super(tag);
    }
}
