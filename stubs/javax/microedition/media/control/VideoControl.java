// Stand-in for MMAPI's VideoControl, which MicroEmulator's jar lacks: the members that
// caldaNor.ProgramControl calls, served by the camera stand-in.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
	int USE_GUI_PRIMITIVE = 0;

	Object initDisplayMode(int mode, Object arg);

	byte[] getSnapshot(String imageType) throws MediaException;
}
