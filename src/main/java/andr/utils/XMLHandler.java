package andr.utils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析 update.xml，填充 VersionBean
 */
class XMLHandler extends DefaultHandler {

	private final VersionBean bean;
	private final StringBuilder text = new StringBuilder();

	public XMLHandler(VersionBean bean) {
		this.bean = bean;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	/**
	 * Takes the text of the elements version_code, version_name, apk_name and description. A
	 * version_code that is not a number leaves the bean's value as it was.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName == null || localName.length() == 0 ? qName : localName;
		String value = text.toString().trim();
		if ("version_code".equals(name)) {
			try {
				bean.version_code = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if ("version_name".equals(name)) {
			bean.version_name = value;
		} else if ("apk_name".equals(name)) {
			bean.apk_name = value;
		} else if ("description".equals(name)) {
			bean.description = value;
		}
		text.setLength(0);
	}
}
