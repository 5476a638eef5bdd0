/*
 * Holds a named form with its action and method strings and up to 16 Tex2MLObject entries, added
 * in order. PostData turns the entries into a form-encoded request body, reading each value
 * according to the entry's type. HiddenData joins the HIDDEN entries into a semicolon-separated
 * string.
 */
package Crossword;

public class Tex2MLForm {
	public String name, action, method;
	public Tex2MLObject[] objects = new Tex2MLObject[16];
	int num_objects = 0;

	public Tex2MLForm(String name, String action, String method) {
		this.name = name;
		this.action = action;
		this.method = method;
	}

	public void AddObject(Tex2MLObject object) {
		objects[num_objects++] = object;
	}

	/**
	 * Builds "name=value&" pairs for each object in order, after tex2n and tex2g and before
	 * Submit=Submit. The values are form-encoded.
	 */
	public String PostData(String name, String group)
	{
		String str = "tex2n=" + encode(name) + "&tex2g=" + encode(group) + "&";

		for (int i=0; i<num_objects; i++)
		{
			if (objects[i].type==Tex2MLObject.CHECKBOX)
			{
				if (objects[i].selected==true)
				{
					str += objects[i].name + "=on&";
				}
				else
				{
					str += objects[i].name + "=off&";
				}
			}

			else if (objects[i].type==Tex2MLObject.SUDOKU)
			{
				// For SUDOKU, only the text from index 81 onward is sent, so the text must be at
				// least 81 characters long or substring throws.
				str += objects[i].name + "=" + encode(objects[i].text.substring(81)) + "&";
			}

			else if (objects[i].type==Tex2MLObject.CROSSWORD)
			{
				// For CROSSWORD, the value comes from CWboard() rather than from text.
				str += objects[i].name + "=" + encode(objects[i].CWboard()) + "&";
			}

			else
			{
				str += objects[i].name + "=" + encode(objects[i].text) + "&";
			}
		}

		str += "Submit=Submit";

		return str;
	}

	/**
	 * Letters, digits and -_.* stay, a space becomes + and every other UTF-8 byte %xx.
	 */
	static String encode(String value)
	{
		StringBuffer buf = new StringBuffer();
		byte[] bytes;
		try {
			// String.valueOf turns a null value into the text "null" before encoding.
			bytes = String.valueOf(value).getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// Falls back to the platform default encoding if UTF-8 is not supported.
			bytes = String.valueOf(value).getBytes();
		}
		for (int i=0; i<bytes.length; i++)
		{
			int c = bytes[i] & 0xff;
			// Example: "a b&c" becomes a, then +, then % and the two hex digits of 0x26, then c.
			if ((c>='a' && c<='z') || (c>='A' && c<='Z') || (c>='0' && c<='9') || "-_.*".indexOf(c)>=0)
				buf.append((char)c);
			else if (c==' ')
				buf.append('+');
			else
				buf.append('%').append(Crossword_2.toHexChar(c>>4)).append(Crossword_2.toHexChar(c&15));
		}
		return buf.toString();
	}

	public String HiddenData()
	{
		String str = "";

		for (int i=0; i<num_objects; i++)
		{
			if (objects[i].type==Tex2MLObject.HIDDEN)
			{
				// Hidden values are not encoded, and every pair ends with ';', including the last.
				str += objects[i].name + "=" + objects[i].text + ";";
			}
		}

		return str;
	}

}
