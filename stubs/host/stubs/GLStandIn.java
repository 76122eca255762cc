/*
 * Stand-in for the device's OpenGL ES 1.1, which Robolectric has none of. It draws nothing: it
 * records each call, hands out fresh ids to the glGen* calls, and answers every other call
 * with zero, false or null (so glGetError gives GL_NO_ERROR).
 */
package stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLStandIn implements InvocationHandler {
	/** Each call made, as the method name followed by its arguments. */
	public final List<Object[]> calls = new ArrayList<Object[]>();
	private int nextId = 1;

	/** A GL10 that is also a GL11, as the device's context is. */
	public GL10 gl() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class }, this);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		Object[] call = new Object[args == null ? 1 : args.length + 1];
		call[0] = method.getName();
		if (args != null) {
			System.arraycopy(args, 0, call, 1, args.length);
		}
		calls.add(call);
		// Only the array form gets ids; a glGen call given an IntBuffer is left unfilled, where a
		// real context writes the new ids into it.
		if (method.getName().startsWith("glGen") && args.length == 3 && args[1] instanceof int[]) {
			int[] ids = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				ids[(Integer) args[2] + i] = nextId++;
			}
		}
		Class<?> type = method.getReturnType();
		if (type == boolean.class) {
			return false;
		}
		if (type == int.class) {
			return 0;
		}
		return null;
	}
}
