// Stand-in for the host client framework's parsed config ("commstyle") file.
package com.beldatra.iview.commstyle.commini;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Format: {@code <commstyle><paras pattern="p"><item name="n" value="v"/></paras>
 * <area name="a"><desc name="d"><item .../><desc ...>...</desc></desc></area></commstyle>}.
 * The area API also shows the paras, when there are any, as one unnamed area at index 0 whose descs are the
 * patterns (the same objects), so walks over areas (the upgrade Merger) reach them; they are written as paras.
 */
public class CommStyleInfo {
	private final String name;
	private File file;
	private final AreaDescContainer paras = new AreaDescContainer("");
	private final List<AreaDescContainer> areas = new ArrayList<AreaDescContainer>();

	public CommStyleInfo(String name, File file) {
		this.name = name;
		this.file = file;
	}

	/** The commstyle name, e.g. "authentication/securityconfig". */
	public String getName() {
		return name;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public static CommStyleInfo parse(String name, File file, InputStream in) throws IOException {
		CommStyleInfo info = new CommStyleInfo(name, file);
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = f.newDocumentBuilder().parse(in).getDocumentElement();
			for (Element e : children(root, "paras")) {
				DescContainer d = info.paras(e.getAttribute("pattern"), true);
				readDesc(e, d);
			}
			for (Element e : children(root, "area")) {
				AreaDescContainer a = new AreaDescContainer(e.getAttribute("name"));
				for (Element de : children(e, "desc")) {
					DescContainer d = new DescContainer(de.getAttribute("name"));
					readDesc(de, d);
					a.descs.add(d);
				}
				info.areas.add(a);
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad commstyle file " + name, e);
		}
		return info;
	}

	private static void readDesc(Element e, DescContainer d) {
		for (Element ie : children(e, "item")) {
			d.items.add(new com.beldatra.iview.commstyle.commini.xmlbind.PARA(ie.getAttribute("name"),
					ie.getAttribute("value")));
		}
		for (Element de : children(e, "desc")) {
			DescContainer sub = new DescContainer(de.getAttribute("name"));
			readDesc(de, sub);
			d.descs.add(sub);
		}
	}

	private static List<Element> children(Element e, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && tag.equals(n.getNodeName())) {
				list.add((Element) n);
			}
		}
		return list;
	}

	static DescContainer find(List<DescContainer> list, String name) {
		for (DescContainer d : list) {
			if (d.getDescName().equals(name)) {
				return d;
			}
		}
		return null;
	}

	private DescContainer paras(String pattern, boolean create) {
		DescContainer d = paras.getDescContainer(pattern);
		if (d == null && create) {
			d = new DescContainer(pattern);
			paras.descs.add(d);
		}
		return d;
	}

	public String getParasItemValue(String pattern, String item) {
		DescContainer d = paras(pattern, false);
		return d == null ? null : d.getParasItemValue(item);
	}

	public void setParasItemValue(String pattern, String item, String value) {
		paras(pattern, true).setParasItem(item, value);
	}

	/** An item of desc {@code desc} in area {@code area}; null when any part is absent. */
	public String getParasItemValue(String area, String desc, String item) {
		AreaDescContainer a = getAreaDescContainer(area);
		DescContainer d = a == null ? null : a.getDescContainer(desc);
		return d == null ? null : d.getParasItemValue(item);
	}

	private List<AreaDescContainer> areas() {
		if (paras.descs.isEmpty()) {
			return areas;
		}
		List<AreaDescContainer> all = new ArrayList<AreaDescContainer>(areas);
		all.add(0, paras);
		return all;
	}

	public int getAreaDescContainerCount() {
		return areas().size();
	}

	public AreaDescContainer getAreaDescContainer(int i) {
		List<AreaDescContainer> all = areas();
		return i >= 0 && i < all.size() ? all.get(i) : null;
	}

	public AreaDescContainer getAreaDescContainer(String areaName) {
		for (AreaDescContainer a : areas()) {
			if (a.getAreaName().equals(areaName)) {
				return a;
			}
		}
		return null;
	}

	/** Writes this info to its file (the plugin's own file, or the file it was read from). */
	public void writeBack() {
		if (file == null) {
			throw new UncheckedIOException(new IOException(name + " was read from a packed resource"));
		}
		try {
			write(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void write(File target) throws IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("commstyle");
			doc.appendChild(root);
			for (DescContainer d : paras.descs) {
				Element e = doc.createElement("paras");
				e.setAttribute("pattern", d.getDescName());
				writeDesc(doc, e, d);
				root.appendChild(e);
			}
			for (AreaDescContainer a : areas) {
				Element e = doc.createElement("area");
				e.setAttribute("name", a.getAreaName());
				for (DescContainer d : a.descs) {
					e.appendChild(descElement(doc, d));
				}
				root.appendChild(e);
			}
			File dir = target.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.transform(new DOMSource(doc), new StreamResult(target));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("cannot write " + target, e);
		}
	}

	private static Element descElement(Document doc, DescContainer d) {
		Element e = doc.createElement("desc");
		e.setAttribute("name", d.getDescName());
		writeDesc(doc, e, d);
		return e;
	}

	private static void writeDesc(Document doc, Element e, DescContainer d) {
		for (int i = 0; i < d.getParasItemCount(); i++) {
			Element ie = doc.createElement("item");
			ie.setAttribute("name", d.getParasItem(i).getName());
			String v = d.getParasItem(i).getValue();
			ie.setAttribute("value", v == null ? "" : v);
			e.appendChild(ie);
		}
		for (DescContainer sub : d.descs) {
			e.appendChild(descElement(doc, sub));
		}
	}
}
