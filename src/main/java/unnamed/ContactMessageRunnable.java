/*
 * Adds nothing to PictureSendRunnable; it only passes the CustomizedListView owner to that class's
 * constructor.
 */
package unnamed;

import net.weldabex.CustomizedListView;

/**
 * Builds the same picture push as PictureSendRunnable, for processResult's
 * "sendpicturetocontact2XXX" branch.
 */
public class ContactMessageRunnable extends PictureSendRunnable {
    public ContactMessageRunnable(CustomizedListView owner) {
        super(owner);
    }
}
