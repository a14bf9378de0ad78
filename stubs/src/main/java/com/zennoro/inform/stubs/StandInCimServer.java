/*
 * StandInCimServer: a STAND-IN for the WBEM provider of an XP, HDS or XiV source array, for runs and
 * tests only.
 *
 * Source arrays are devices; they are not rebuilt. This plain CIM-XML server (CIM operations over
 * HTTP, DTD 2.x) listens on a loopback port (a setting) and answers, from the in-memory model of
 * StandInCimArray, the operations the import plug-ins send through their WBEM client:
 * EnumerateInstances, EnumerateInstanceNames, GetInstance, Associators, References and the
 * extrinsic methods the model knows (ExposePaths, HidePaths, CreateStorageHardwareID). It asks for HTTP basic
 * authentication and takes only its one account; an unknown namespace, object, operation or method
 * gets a CIM error. No TLS, no indications, no pull operations, no classes or qualifiers.
 *
 * Start: java com.zennoro.inform.stubs.StandInCimServer <XP|HDS|XiV> [port]   (0 = any free port;
 * -Dstandin.user / -Dstandin.password, default admin/admin). Tests use start(kind, 0, user, password)
 * and add volumes and hosts behind the library's back with addVolume / addHost.
 */
package com.zennoro.inform.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zennoro.inform.stubs.StandInCimArray.Inst;
import com.zennoro.inform.stubs.StandInCimArray.Kind;
import com.zennoro.inform.stubs.StandInCimArray.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class StandInCimServer implements AutoCloseable {

    private static final int CIM_ERR_FAILED = 1;
    private static final int CIM_ERR_INVALID_NAMESPACE = 3;
    private static final int CIM_ERR_INVALID_PARAMETER = 4;
    private static final int CIM_ERR_NOT_FOUND = 6;
    private static final int CIM_ERR_NOT_SUPPORTED = 7;
    private static final int CIM_ERR_METHOD_NOT_FOUND = 17;

    private final StandInCimArray array;
    private final String credentials;
    private final HttpServer server;
    private final ExecutorService threads;

    /** A CIM error to answer. */
    private static final class CimError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        CimError(final int code, final String message) {
            super(message);
            this.code = code;
        }
    }

    public static void main(final String[] args) throws IOException {
        StandInCimServer cim = start(Kind.valueOf(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0,
                System.getProperty("standin.user", "admin"), System.getProperty("standin.password", "admin"));
        System.out.println("StandInCimServer (" + args[0] + ", serial " + cim.getSerial() + ") listening on "
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + cim.getPort());
        try {
            new java.util.concurrent.CountDownLatch(1).await(); // serve until the process is stopped
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts a stand-in of that kind on the loopback port given (0 = any free one). */
    public static StandInCimServer start(final Kind kind, final int port, final String user, final String password)
            throws IOException {
        return new StandInCimServer(kind, port, user, password);
    }

    private StandInCimServer(final Kind kind, final int port, final String user, final String password)
            throws IOException {
        array = new StandInCimArray(kind);
        credentials = user + ":" + password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-cim");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(threads);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The serial number (the array UID a caller gives when adding the source). */
    public String getSerial() {
        return array.kind.serial;
    }

    /** Adds a volume of the given size in MiB; returns its device ID. */
    public String addVolume(final String name, final long mib) {
        return array.addVolume(name, mib);
    }

    /** Adds a host with its initiator port WWNs (16 hex digits each). */
    public String addHost(final String name, final String... wwns) {
        return array.addHost(name, wwns);
    }

    @Override
    public void close() {
        server.stop(0);
        threads.shutdownNow();
    }

    // ---- HTTP ----

    private void handle(final HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Basic ") || !credentials.equals(
                    new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8))) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"" + array.kind + " stand-in\"");
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            // Only POST is taken here; the CIM-over-HTTP protocol also defines M-POST, which a
            // WBEM server accepts, but this stub answers M-POST, like any other method, with 405.
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] answer;
            try {
                answer = answer(body, exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
            } catch (Exception ex) {
                // Every exception from parsing or answering gets request-not-well-formed here,
                // including well-formed XML that lacks the elements looked for, such as a MULTIREQ
                // message. The CIM-over-HTTP protocol has other values for those cases, such as
                // request-not-valid and multiple-requests-unsupported, which this stub never
                // sends.
                exchange.getResponseHeaders().add("CIMError", "request-not-well-formed");
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            exchange.getResponseHeaders().add("Content-Type", "application/xml; charset=utf-8");
            exchange.getResponseHeaders().add("CIMOperation", "MethodResponse");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        } finally {
            exchange.close();
        }
    }

    // ---- CIM-XML request -> answer ----

    private String answer(final byte[] body, final String host) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body));
        Element message = child(doc.getDocumentElement(), "MESSAGE");
        Element request = child(child(message, "SIMPLEREQ"), null);
        boolean intrinsic = request.getTagName().equals("IMETHODCALL");
        String name = request.getAttribute("NAME");
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n")
                .append("<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"")
                .append(esc(message.getAttribute("ID"))).append("\" PROTOCOLVERSION=\"1.0\"><SIMPLERSP>")
                .append(intrinsic ? "<IMETHODRESPONSE" : "<METHODRESPONSE").append(" NAME=\"").append(esc(name))
                .append("\">");
        try {
            out.append(intrinsic ? intrinsic(request, name, host) : extrinsic(request, name));
        } catch (CimError e) {
            out.append("<ERROR CODE=\"").append(e.code).append("\" DESCRIPTION=\"").append(esc(e.getMessage()))
                    .append("\"/>");
        }
        return out.append(intrinsic ? "</IMETHODRESPONSE>" : "</METHODRESPONSE>")
                .append("</SIMPLERSP></MESSAGE></CIM>").toString();
    }

    private String intrinsic(final Element call, final String name, final String host) throws CimError {
        namespace(child(call, "LOCALNAMESPACEPATH"));
        Map<String, Element> params = new LinkedHashMap<>();
        for (Element p : children(call, "IPARAMVALUE")) {
            params.put(p.getAttribute("NAME"), p);
        }
        StringBuilder out = new StringBuilder("<IRETURNVALUE>");
        switch (name) {
            case "EnumerateInstances":
            case "EnumerateInstanceNames":
                // The model matches a class only by its own name or as CIM_ plus its base name. A
                // class higher up the tree, such as CIM_ManagedElement, therefore lists nothing
                // here, where a WBEM server lists the instances of all its subclasses. An absent
                // ClassName, which the operation requires, lists every instance here instead of
                // failing. DeepInheritance and LocalOnly are not read.
                for (Inst inst : array.enumerate(className(params.get("ClassName")))) {
                    out.append(name.equals("EnumerateInstances")
                            ? "<VALUE.NAMEDINSTANCE>" + instanceName(inst) + instance(inst, propertyList(params))
                                    + "</VALUE.NAMEDINSTANCE>"
                            : instanceName(inst));
                }
                break;
            case "GetInstance":
                // Of the GetInstance parameters, only InstanceName and PropertyList are read.
                // LocalOnly, IncludeQualifiers and IncludeClassOrigin are ignored, so no
                // qualifiers or class origins are written, whatever the client asks.
                out.append(instance(resolve(params.get("InstanceName")), propertyList(params)));
                break;
            case "Associators":
            case "References":
                Inst object = resolve(params.get("ObjectName"));
                List<Inst> found = name.equals("Associators")
                        ? array.associators(object, className(params.get("AssocClass")),
                                className(params.get("ResultClass")), text(params.get("Role")),
                                text(params.get("ResultRole")))
                        : array.references(object, className(params.get("ResultClass")), text(params.get("Role")));
                for (Inst inst : found) {
                    out.append("<VALUE.OBJECTWITHPATH><INSTANCEPATH><NAMESPACEPATH><HOST>").append(esc(host))
                            .append("</HOST>").append(localNamespace()).append("</NAMESPACEPATH>")
                            .append(instanceName(inst)).append("</INSTANCEPATH>")
                            .append(instance(inst, propertyList(params))).append("</VALUE.OBJECTWITHPATH>");
                }
                break;
            // AssociatorNames and ReferenceNames, standard intrinsic operations beside the two
            // above, also end here with CIM_ERR_NOT_SUPPORTED in this stub.
            default:
                throw new CimError(CIM_ERR_NOT_SUPPORTED, name + " is not supported");
        }
        return out.append("</IRETURNVALUE>").toString();
    }

    private String extrinsic(final Element call, final String name) throws CimError {
        Element path = child(call, "LOCALINSTANCEPATH");
        if (path == null) {
            throw new CimError(CIM_ERR_NOT_SUPPORTED, "static methods are not supported");
        }
        namespace(child(path, "LOCALNAMESPACEPATH"));
        Inst target = resolve(path);
        Map<String, List<Object>> args = new LinkedHashMap<>();
        for (Element p : children(call, "PARAMVALUE")) {
            List<Object> values = new ArrayList<>();
            for (Element ref : descendants(p, "VALUE.REFERENCE")) {
                List<Element> names = descendants(ref, "INSTANCENAME");
                values.add(names.isEmpty() ? null : array.find(className(names.get(0)), keys(names.get(0))));
            }
            for (Element v : descendants(p, "VALUE")) {
                values.add(v.getTextContent());
            }
            args.put(p.getAttribute("NAME"), values);
        }
        Result result = array.invoke(target, name, args);
        if (result == null) {
            throw new CimError(CIM_ERR_METHOD_NOT_FOUND, name + " is not a method of " + target.cls);
        }
        StringBuilder out = new StringBuilder("<RETURNVALUE PARAMTYPE=\"uint32\"><VALUE>").append(result.rc)
                .append("</VALUE></RETURNVALUE>");
        for (Object[] o : result.out) {
            out.append("<PARAMVALUE NAME=\"").append(o[0]).append("\" PARAMTYPE=\"reference\">")
                    .append(reference((Inst) o[2])).append("</PARAMVALUE>");
        }
        return out.toString();
    }

    private void namespace(final Element localNamespacePath) throws CimError {
        List<String> parts = new ArrayList<>();
        for (Element ns : children(localNamespacePath, "NAMESPACE")) {
            parts.add(ns.getAttribute("NAME"));
        }
        if (!String.join("/", parts).equalsIgnoreCase(array.kind.namespace)) {
            throw new CimError(CIM_ERR_INVALID_NAMESPACE, "no namespace " + String.join("/", parts));
        }
    }

    /** The instance an INSTANCENAME (or an element holding one) names; CIM_ERR_NOT_FOUND if none. */
    private Inst resolve(final Element holder) throws CimError {
        List<Element> names = holder == null ? new ArrayList<>() : descendants(holder, "INSTANCENAME");
        if (holder != null && holder.getTagName().equals("INSTANCENAME")) {
            names.add(0, holder);
        }
        if (names.isEmpty()) {
            throw new CimError(CIM_ERR_INVALID_PARAMETER, "no instance name");
        }
        Inst inst = array.find(className(names.get(0)), keys(names.get(0)));
        if (inst == null) {
            throw new CimError(CIM_ERR_NOT_FOUND, "no such instance of " + className(names.get(0)));
        }
        return inst;
    }

    private static Map<String, String> keys(final Element instanceName) {
        Map<String, String> keys = new LinkedHashMap<>();
        for (Element kb : children(instanceName, "KEYBINDING")) {
            Element value = child(kb, "KEYVALUE");
            keys.put(kb.getAttribute("NAME"), value == null ? null : value.getTextContent());
        }
        return keys;
    }

    /** The class named by a CLASSNAME child, an INSTANCENAME's CLASSNAME attribute, or "" (any). */
    private static String className(final Element e) {
        if (e == null) {
            return "";
        }
        if (e.hasAttribute("CLASSNAME")) {
            return e.getAttribute("CLASSNAME");
        }
        Element c = e.getTagName().equals("CLASSNAME") ? e : child(e, "CLASSNAME");
        return c == null ? "" : c.getAttribute("NAME");
    }

    private static String text(final Element param) {
        return param == null ? "" : param.getTextContent().trim();
    }

    private static List<String> propertyList(final Map<String, Element> params) {
        Element p = params.get("PropertyList");
        if (p == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (Element v : descendants(p, "VALUE")) {
            names.add(v.getTextContent().trim());
        }
        return names;
    }

    // ---- CIM-XML writing ----

    private String localNamespace() {
        StringBuilder out = new StringBuilder("<LOCALNAMESPACEPATH>");
        for (String part : array.kind.namespace.split("/")) {
            out.append("<NAMESPACE NAME=\"").append(part).append("\"/>");
        }
        return out.append("</LOCALNAMESPACEPATH>").toString();
    }

    private String reference(final Inst inst) {
        return "<VALUE.REFERENCE><LOCALINSTANCEPATH>" + localNamespace() + instanceName(inst)
                + "</LOCALINSTANCEPATH></VALUE.REFERENCE>";
    }

    private String instanceName(final Inst inst) {
        StringBuilder out = new StringBuilder("<INSTANCENAME CLASSNAME=\"").append(inst.cls).append("\">");
        for (String key : inst.keys) {
            out.append("<KEYBINDING NAME=\"").append(key).append("\">");
            String type = inst.types.get(key);
            if (type.equals("ref")) {
                out.append(reference((Inst) inst.values.get(key)));
            } else {
                out.append("<KEYVALUE VALUETYPE=\"").append(type.startsWith("uint") ? "numeric"
                        : type.equals("boolean") ? "boolean" : "string").append("\" TYPE=\"").append(type)
                        .append("\">").append(esc(inst.str(key))).append("</KEYVALUE>");
            }
            out.append("</KEYBINDING>");
        }
        return out.append("</INSTANCENAME>").toString();
    }

    private String instance(final Inst inst, final List<String> propertyList) {
        StringBuilder out = new StringBuilder("<INSTANCE CLASSNAME=\"").append(inst.cls).append("\">");
        for (Map.Entry<String, Object> e : inst.values.entrySet()) {
            String name = e.getKey();
            if (propertyList != null && propertyList.stream().noneMatch(name::equalsIgnoreCase)) {
                continue;
            }
            String type = inst.types.get(name);
            if (type.equals("ref")) {
                out.append("<PROPERTY.REFERENCE NAME=\"").append(name).append("\" REFERENCECLASS=\"")
                        .append(((Inst) e.getValue()).cls).append("\">").append(reference((Inst) e.getValue()))
                        .append("</PROPERTY.REFERENCE>");
            } else if (type.endsWith("[]")) {
                out.append("<PROPERTY.ARRAY NAME=\"").append(name).append("\" TYPE=\"")
                        .append(type, 0, type.length() - 2).append("\"><VALUE.ARRAY>");
                for (String v : (String[]) e.getValue()) {
                    out.append("<VALUE>").append(esc(v)).append("</VALUE>");
                }
                out.append("</VALUE.ARRAY></PROPERTY.ARRAY>");
            } else {
                out.append("<PROPERTY NAME=\"").append(name).append("\" TYPE=\"").append(type).append("\"><VALUE>")
                        .append(esc((String) e.getValue())).append("</VALUE></PROPERTY>");
            }
        }
        return out.append("</INSTANCE>").toString();
    }

    private static String esc(final String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    // ---- DOM helpers ----

    /** First child element with that tag (any tag when null), or null. */
    private static Element child(final Element parent, final String tag) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static List<Element> children(final Element parent, final String tag) {
        List<Element> found = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
                found.add((Element) n);
            }
        }
        return found;
    }

    /** Descendant elements with that tag; inside a VALUE.REFERENCE only when looking for its INSTANCENAME. */
    private static List<Element> descendants(final Element parent, final String tag) {
        List<Element> found = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element e = (Element) n;
                if (e.getTagName().equals(tag)) {
                    found.add(e);
                } else if (!e.getTagName().equals("VALUE.REFERENCE") || tag.equals("INSTANCENAME")) {
                    found.addAll(descendants(e, tag));
                }
            }
        }
        return found;
    }
}
