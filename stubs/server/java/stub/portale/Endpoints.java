// Stand-in for the portal's web services (test double, not the real portal): one small handler
// per .php endpoint the app calls, each computing its JSON answer from the request and the data set.
package stub.portale;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

@SuppressWarnings("unchecked")
final class Endpoints {
    private static final String[] VISITA_KEYS = {"itinerari", "percorsi", "gastronomia", "storia", "fiere"};
    private static final String[] ADV_KEYS = {"id", "codice_cliente", "titolo", "descrizione", "email", "piva",
            "telefono", "cellulare", "sito", "indirizzo", "cap", "localita", "provincia", "logo", "vetrina"};

    private final Map<String, Object> data;
    private final Map<String, Function<Map<String, String>, Object>> routes = new LinkedHashMap<>();
    // What the app recorded (salva_video, registra_device) and the comune it last named.
    private final List<Map<String, Object>> videoSalvati = new ArrayList<>();
    private final Map<String, Map<String, Object>> dispositivi = new LinkedHashMap<>();
    private String comuneCorrente = "";

    Endpoints(Map<String, Object> data) {
        this.data = data;
        routes.put("comuni_vicini", p -> listaComuni(p, ""));
        routes.put("ricerca_comuni_android", p -> listaComuni(p, p.get("testo")));
        routes.put("dati_comune", this::datiComune);
        routes.put("comuni_tutti", p -> map(comuniPerNome(), c -> obj("placeName", c.get("placeName"), "id_comune", c.get("id_comune"))));
        routes.put("inserzionisti_preferiti_new", p -> struttura(inserzionisti(p.get("id_iniziativa"), a -> "1".equals(a.get("preferito"))), "codice_cliente", "ordine", a -> adv(a, null)));
        routes.put("guida_da_comune", p -> obj("file_pdf", s(comune(p.get("id_comune")), "guida_pdf")));
        routes.put("spot", p -> obj("codice", s(comune(p.get("id_comune").isEmpty() ? comuneCorrente : p.get("id_comune")), "spot")));
        routes.put("numeri_utili", this::numeriUtili);
        routes.put("categorie_attivita_new", p -> map(list("categorie", "macro"), c -> obj("codice", c.get("codice"), "descrizione", c.get("descrizione"), "ico", c.get("ico"))));
        routes.put("categorie_attivita", p -> map(list("categorie", "micro"), c -> obj("codice", c.get("codice"), "descrizione", c.get("descrizione"), "ico", c.get("ico"))));
        routes.put("elenco_iniziative", p -> map(comuniPerNome(), c -> obj("comune", c.get("placeName"), "iniziativa", c.get("id_iniziativa"))));
        routes.put("ricerca_offerte_new", this::ricercaOfferte);
        routes.put("registra_device", this::registraDevice);
        routes.put("inserzionisti_comune", p -> map(ordina(inserzionisti(p.get("id_iniziativa"), perCategoriaPosizione(p.get("categoria")).and(perTitolo(p.get("titolo")))), null), a -> adv(a, null)));
        routes.put("news_viviamo_il_comune", p -> list("notizie", "home"));
        routes.put("news_generali", p -> list("notizie", "generali"));
        routes.put("inserzionisti_ricerca", this::inserzionistiRicerca);
        routes.put("ricerca_inserzionisti_new", this::ricercaInserzionisti);
        routes.put("servizi_comune", this::serviziComune);
        routes.put("news_comune", p -> struttura(filtra(list("notizie", "comune"), "id_comune", p.get("id_comune")), "id", "ordine_news", n -> senza(n, "id", "id_comune")));
        routes.put("video_comune", this::videoComune);
        routes.put("visita_il_comune", this::visitaIlComune);
        routes.put("mister_neuro", p -> struttura(list("notizie", "mister_neuro"), "id", "ordine_neuro", n -> senza(n, "id")));
        routes.put("gastronomia", p -> struttura(list("contenuti", "gastronomia"), "id", "ordine", n -> senza(n, "id")));
        routes.put("rubriche", this::rubriche);
        routes.put("diritti_salute", p -> obj(
                "diritti", struttura(list("contenuti", "diritti"), "id", "ordine_diritti", n -> senza(n, "id")),
                "salute", struttura(list("contenuti", "salute"), "id", "ordine_salute", n -> senza(n, "id"))));
        routes.put("guide_comune_new", p -> struttura(filtra(list("contenuti", "guide"), "id_comune", p.get("id_comune")), "id_guida", "ordine", g -> senza(g, "id_comune")));
        routes.put("login_agente", this::login);
        routes.put("salva_video", this::salvaVideo);
    }

    boolean knows(String name) { return routes.containsKey(name); }

    /** Answers endpoint {@code name} (without ".php"); params are already decoded, missing ones read as "". */
    synchronized Object handle(String name, Map<String, String> params) {
        Map<String, String> p = new LinkedHashMap<>(params);
        p.replaceAll((k, v) -> v.trim());
        for (String k : new String[] {"id_comune", "id_iniziativa", "testo", "lat", "lng", "latitudine", "longitudine",
                "categoria", "titolo", "localita", "termine_ricerca", "codice_categoria", "user", "password",
                "device_id", "codice_yt", "id_agente"}) p.putIfAbsent(k, "");
        if (!name.equals("salva_video")) {   // remember the comune the app is on (spot.php names none)
            if (!comune(p.get("id_comune")).isEmpty()) comuneCorrente = p.get("id_comune");
            else if (!comunePerIniziativa(p.get("id_iniziativa")).isEmpty()) comuneCorrente = s(comunePerIniziativa(p.get("id_iniziativa")), "id_comune");
        }
        return routes.get(name).apply(p);
    }

    synchronized Object registrati() {
        return obj("video_salvati", new ArrayList<>(videoSalvati), "dispositivi", new ArrayList<>(dispositivi.values()),
                "comune_corrente", comuneCorrente);
    }

    synchronized void reset() {
        videoSalvati.clear();
        dispositivi.clear();
        comuneCorrente = "";
    }

    // ---- A. comuni ----

    private List<Object> listaComuni(Map<String, String> p, String testo) {
        double[] pos = posizione(p.get("lat"), p.get("lng"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : comuniPerNome()) {
            if (!contiene(s(c, "placeName"), testo)) continue;
            Map<String, Object> r = obj("placeName", c.get("placeName"), "id_comune", c.get("id_comune"));
            if (pos != null) r.put("distanza", km(distanza(pos, c)));
            out.add(r);
        }
        if (pos != null) out.sort(Comparator.comparingDouble(r -> Double.parseDouble(s(r, "distanza"))));
        return new ArrayList<>(out);
    }

    private Object datiComune(Map<String, String> p) {
        Map<String, Object> c = comune(p.get("id_comune"));
        if (c.isEmpty()) return obj();
        Map<String, Object> r = obj();
        for (String k : new String[] {"id_comune", "immagine"}) r.put(k, s(c, k));
        r.put("latitudine", s(c, "lat"));
        r.put("longitudine", s(c, "lng"));
        for (String k : new String[] {"video", "indirizzo_municipio", "telefono", "fax", "pec", "id_iniziativa", "tipologia"})
            r.put(k, s(c, k));
        return r;
    }

    // ---- B. home ----

    private Object numeriUtili(Map<String, String> p) {
        String id = p.get("id_comune");
        Map<String, Object> r = obj();
        List<Object> categorie = new ArrayList<>();
        r.put("Categorie", categorie);
        r.put("0", list("numeri_utili", "emergenze"));
        for (Map<String, Object> cat : list("numeri_utili", "categorie")) {
            List<Object> numeri = new ArrayList<>();
            for (Map<String, Object> n : filtra(list("numeri_utili", "numeri"), "id_comune", id))
                if (s(n, "categoria").equals(s(cat, "id")))
                    numeri.add(obj("ente", n.get("ente"), "numero", n.get("numero"), "indirizzo", s(n, "indirizzo")));
            if (numeri.isEmpty()) continue;
            categorie.add(obj("id", cat.get("id"), "titolo", cat.get("titolo")));
            r.put(s(cat, "id"), numeri);
        }
        String turni = s(comune(id), "turni_farmacie");
        if (!turni.isEmpty()) r.put("Turni", List.of(obj("immagine", turni)));
        return r;
    }

    private Object ricercaOfferte(Map<String, String> p) {
        double[] pos = posizione(p.get("latitudine"), p.get("longitudine"));
        String termine = p.get("termine_ricerca");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> a : inserzionisti(p.get("id_iniziativa"), a -> true)) {
            Map<String, Object> r = adv(a, pos);
            Map<String, Object> promo = (Map<String, Object>) r.get("promozioni");
            Map<String, Object> strutt = (Map<String, Object>) promo.get("struttura");
            strutt.values().removeIf(x -> !contiene(s((Map<String, Object>) x, "titolo"), termine)
                    && !contiene(s((Map<String, Object>) x, "descrizione"), termine));
            promo.put("ordine", new ArrayList<>(strutt.keySet()));
            if (!strutt.isEmpty()) found.add(r);
        }
        return struttura(ordina(found, pos), "codice_cliente", "ordine", a -> a);
    }

    private Object registraDevice(Map<String, String> p) {
        String dev = p.get("device_id");
        if (dev.isEmpty()) return obj("risposta", "ERRORE", "messaggio", "device_id mancante");
        Map<String, Object> d = dispositivi.computeIfAbsent(dev, k -> obj("device_id", k, "id_comune", "", "registrazioni", 0));
        d.put("id_comune", p.get("id_comune"));
        d.put("registrazioni", ((Integer) d.get("registrazioni")) + 1);
        return obj("risposta", "OK");
    }

    // ---- C. advertiser search ----

    private Object inserzionistiRicerca(Map<String, String> p) {
        String loc = p.get("localita");
        Predicate<Map<String, Object>> f = perCategoriaPosizione(p.get("categoria")).and(perTitolo(p.get("titolo")))
                .and(a -> contiene(s(a, "localita"), loc) || contiene(s(comunePerIniziativa(s(a, "id_iniziativa")), "placeName"), loc));
        return map(ordina(inserzionisti("", f), null), a -> adv(a, null));
    }

    private Object ricercaInserzionisti(Map<String, String> p) {
        double[] pos = posizione(p.get("latitudine"), p.get("longitudine"));
        String cat = nullo(p.get("codice_categoria")), termine = nullo(p.get("termine_ricerca"));
        Predicate<Map<String, Object>> f = a -> cat.isEmpty() || cat.equalsIgnoreCase(s(a, "categoria")) || cat.equalsIgnoreCase(s(a, "micro"));
        f = f.and(a -> contiene(s(a, "titolo"), termine) || contiene(s(a, "descrizione"), termine));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> a : inserzionisti(nullo(p.get("id_iniziativa")), f)) found.add(adv(a, pos));
        return struttura(ordina(found, pos), "codice_cliente", "ordine", a -> a);
    }

    /** E16/E19 "categoria": 1-based position in categorie_attivita_new; a non-number is taken as a code. */
    private Predicate<Map<String, Object>> perCategoriaPosizione(String categoria) {
        if (categoria.isEmpty()) return a -> true;
        List<Map<String, Object>> macro = list("categorie", "macro");
        String code = categoria;
        try {
            int n = Integer.parseInt(categoria);
            code = n >= 1 && n <= macro.size() ? s(macro.get(n - 1), "codice") : "\u0000";
        } catch (NumberFormatException e) { /* a code */ }
        String c = code;
        return a -> c.equalsIgnoreCase(s(a, "categoria")) || c.equalsIgnoreCase(s(a, "micro"));
    }

    private static Predicate<Map<String, Object>> perTitolo(String titolo) {
        return a -> contiene(s(a, "titolo"), titolo);
    }

    // ---- D. content ----

    private Object serviziComune(Map<String, String> p) {
        List<Map<String, Object>> servizi = filtra(list("servizi", null), "id_comune", p.get("id_comune"));
        Map<String, Object> r = struttura(servizi, "id", "ordine_servizi", x -> senza(x, "id", "id_comune"));
        ((List<Object>) r.get("ordine_servizi")).remove("0");
        ((Map<String, Object>) r.get("struttura")).putIfAbsent("0",
                obj("nome", "Chi ci amministra", "immagine", "", "descrizione", "", "lista_servizi", new ArrayList<>()));
        return r;
    }

    private Object videoComune(Map<String, String> p) {
        String ini = p.get("id_iniziativa");
        List<Map<String, Object>> video = new ArrayList<>(filtra(list("contenuti", "video"), "id_iniziativa", ini));
        int n = 0;
        for (Map<String, Object> v : videoSalvati) {
            n++;
            if ("OK".equals(v.get("risposta")) && !ini.isEmpty() && ini.equals(s(comune(s(v, "id_comune")), "id_iniziativa")))
                video.add(obj("id", "u" + n, "codice_video", v.get("codice_yt"), "titolo", v.get("titolo")));
        }
        return struttura(video, "id", "ordine_video", v -> obj("codice_video", v.get("codice_video"), "titolo", v.get("titolo")));
    }

    private Object visitaIlComune(Map<String, String> p) {
        Map<String, Object> r = obj();
        for (String k : VISITA_KEYS) r.put(k, new ArrayList<>());
        for (Map<String, Object> v : filtra(list("visita", null), "id_comune", p.get("id_comune")))
            ((List<Object>) r.computeIfAbsent(s(v, "categoria"), k -> new ArrayList<>())).add(senza(v, "id_comune", "categoria"));
        return r;
    }

    private Object rubriche(Map<String, String> p) {
        Map<String, Object> r = obj();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) ((Map<String, Object>) data.get("contenuti")).get("rubriche")).entrySet())
            r.put(e.getKey(), struttura((List<Map<String, Object>>) e.getValue(), "id", "ordine", n -> senza(n, "id")));
        return r;
    }

    // ---- E. reserved area ----

    private Object login(Map<String, String> p) {
        for (Map<String, Object> a : list("agenti", null))
            if (s(a, "user").equals(p.get("user")) && s(a, "password").equals(p.get("password")) && !p.get("user").isEmpty())
                return obj("utente", obj("id", a.get("id"), "codice", a.get("codice")));
        return obj("utente", obj("id", "null", "codice", "null"));
    }

    private Object salvaVideo(Map<String, String> p) {
        boolean agente = list("agenti", null).stream().anyMatch(a -> s(a, "id").equals(p.get("id_agente")));
        String esito = p.get("codice_yt").isEmpty() ? "codice_yt mancante" : agente ? "" : "agente sconosciuto";
        Map<String, Object> v = obj("id_comune", p.get("id_comune"), "comune", s(comune(p.get("id_comune")), "placeName"),
                "codice_yt", p.get("codice_yt"), "titolo", p.get("titolo"), "id_agente", p.get("id_agente"),
                "risposta", esito.isEmpty() ? "OK" : "ERRORE");
        videoSalvati.add(v);
        return esito.isEmpty() ? obj("risposta", "OK") : obj("risposta", "ERRORE", "messaggio", esito);
    }

    // ---- shared helpers ----

    /** The shared advertiser object (every field any screen reads), with its promozioni block and, given a position, distanza. */
    private static Map<String, Object> adv(Map<String, Object> a, double[] pos) {
        Map<String, Object> r = obj();
        for (String k : ADV_KEYS) r.put(k, s(a, k));
        if (s(a, "logo").isEmpty()) r.remove("logo");   // logo is optional
        List<Map<String, Object>> promo = new ArrayList<>();
        for (Object o : (List<Object>) a.getOrDefault("promozioni", List.of())) {
            Map<String, Object> x = (Map<String, Object>) o;
            promo.add(obj("id", s(x, "id"), "codice_cliente", s(a, "codice_cliente"), "titolo", s(x, "titolo"),
                    "descrizione", s(x, "descrizione"), "data", s(x, "data"), "immagini", new ArrayList<>((List<Object>) x.get("immagini"))));
        }
        r.put("promozioni", struttura(promo, "id", "ordine", x -> x));
        if (pos != null) r.put("distanza", km(distanza(pos, a)));
        return r;
    }

    private List<Map<String, Object>> inserzionisti(String idIniziativa, Predicate<Map<String, Object>> f) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> a : list("inserzionisti", null))
            if ((idIniziativa.isEmpty() || idIniziativa.equals(s(a, "id_iniziativa"))) && f.test(a)) r.add(a);
        return r;
    }

    /** By distanza when a position is known, otherwise by name. */
    private static List<Map<String, Object>> ordina(List<Map<String, Object>> l, double[] pos) {
        List<Map<String, Object>> r = new ArrayList<>(l);
        if (pos != null) r.sort(Comparator.comparingDouble(a -> Double.parseDouble(s(a, "distanza"))));
        else r.sort(Comparator.comparing(a -> s(a, "titolo").toLowerCase(Locale.ITALIAN)));
        return r;
    }

    private static Map<String, Object> struttura(List<Map<String, Object>> items, String key, String ordineKey,
                                                 Function<Map<String, Object>, Map<String, Object>> f) {
        Map<String, Object> str = obj();
        List<Object> ordine = new ArrayList<>();
        for (Map<String, Object> x : items) {
            str.put(s(x, key), f.apply(x));
            ordine.add(s(x, key));
        }
        return obj("struttura", str, ordineKey, ordine);
    }

    private Map<String, Object> comune(String id) {
        for (Map<String, Object> c : list("comuni", null)) if (s(c, "id_comune").equals(id)) return c;
        return obj();
    }

    private Map<String, Object> comunePerIniziativa(String ini) {
        for (Map<String, Object> c : list("comuni", null)) if (!ini.isEmpty() && s(c, "id_iniziativa").equals(ini)) return c;
        return obj();
    }

    private List<Map<String, Object>> comuniPerNome() {
        List<Map<String, Object>> l = new ArrayList<>(list("comuni", null));
        l.sort(Comparator.comparing(c -> s(c, "placeName")));
        return l;
    }

    /** data[file] (a list), or data[file][key] when key is given. */
    private List<Map<String, Object>> list(String file, String key) {
        Object o = data.get(file);
        if (key != null) o = ((Map<String, Object>) o).get(key);
        return (List<Map<String, Object>>) o;
    }

    private static List<Map<String, Object>> filtra(List<Map<String, Object>> l, String key, String value) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> x : l) if (s(x, key).equals(value)) r.add(x);
        return r;
    }

    private static List<Object> map(List<Map<String, Object>> l, Function<Map<String, Object>, Object> f) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> x : l) r.add(f.apply(x));
        return r;
    }

    private static Map<String, Object> senza(Map<String, Object> m, String... keys) {
        Map<String, Object> r = new LinkedHashMap<>(m);
        for (String k : keys) r.remove(k);
        return r;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A value as text: "" for missing/null, numbers without a trailing ".0". */
    static String s(Map<String, Object> m, String k) {
        Object v = m.get(k);
        if (v == null) return "";
        if (v instanceof Double) {
            double d = (Double) v;
            return d == Math.rint(d) ? Long.toString((long) d) : v.toString();
        }
        return v.toString();
    }

    private static String nullo(String v) { return v.equals("null") ? "" : v; }

    private static boolean contiene(String testo, String cercato) {
        return cercato.isEmpty() || testo.toLowerCase(Locale.ITALIAN).contains(cercato.toLowerCase(Locale.ITALIAN));
    }

    /** The position, or null when absent or unparsable. */
    private static double[] posizione(String lat, String lng) {
        try {
            return new double[] {Double.parseDouble(lat), Double.parseDouble(lng)};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Haversine distance in km from pos to an item holding lat/lng. */
    private static double distanza(double[] pos, Map<String, Object> m) {
        double lat = Double.parseDouble(s(m, "lat")), lng = Double.parseDouble(s(m, "lng"));
        double dLat = Math.toRadians(lat - pos[0]), dLng = Math.toRadians(lng - pos[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(pos[0])) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    private static String km(double d) { return String.format(Locale.ROOT, "%.1f", d); }
}
