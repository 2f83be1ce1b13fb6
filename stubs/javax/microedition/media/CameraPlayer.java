// Stand-in for a phone's camera (a device), given by Manager.createPlayer("capture://video"). Its
// picture is the PNG file that the setting camera.picture names: the viewfinder Item shows it, and
// a snapshot is its bytes.
package javax.microedition.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

class CameraPlayer extends BasicPlayer implements VideoControl {
	private final byte[] picture;

	CameraPlayer() throws IOException {
		picture = Files.readAllBytes(Paths.get(System.getProperty("camera.picture", "camera.png")));
	}

	public Control getControl(String type) {
		return type.endsWith("VideoControl") ? this : null;
	}

	public Control[] getControls() {
		return new Control[] {this};
	}

	public String getContentType() {
		return "image/png";
	}

	public void close() {
		setState(CLOSED);
	}

	public Object initDisplayMode(int mode, Object arg) {
		return new ImageItem(null, Image.createImage(picture, 0, picture.length), Item.LAYOUT_CENTER, "camera");
	}

	public byte[] getSnapshot(String type) {
		return picture;
	}
}
