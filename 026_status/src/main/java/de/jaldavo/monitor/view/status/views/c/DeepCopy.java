package de.jaldavo.monitor.view.status.views.c;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates deep copies of serializable objects, so that a view can change its copy
 * of the status groups without touching the ones of the controller.
 */
public class DeepCopy {

	/**
	 * @param list the list to copy; its elements must be serializable.
	 * @return a new list with copies of all elements (and of everything they hold).
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> copy(List<T> list) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
				out.writeObject(new ArrayList<T>(list));
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
				return (List<T>) in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
