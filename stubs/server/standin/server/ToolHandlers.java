/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer), written for the
 * pet tools and games: the calculators and lists of the services store
 * (/services/ageConvert, weightTest, getMedicineCalculate, getMedicineList, getDiseaseList, the
 * games getGameList, getFineGameList, getGameDetail) and the tally book (/tally/...).
 * Operator content, seeded once:
 *   breedWeight  by breed id {min, max}: an adult's healthy weight in grams (the seeded breeds of
 *                PetHandlers)
 *   medicine     {name, icon, summary, type}; disease {raceId, name, key (its page, served at
 *                /files/<key>)}
 *   game         {id, type (1 app, 2 web game), name, packageName, introduce, content, icon,
 *                banner, size, url (web) or downloadUrl (the app, served at /files/<key>),
 *                imageUrls, createTime}
 *   tallyCategory {id, name, icon, color}
 * The users' data: tally {tallybookId, uid, createTime, categoryId, money (cents), content, url}.
 * Calculations: a pet's age in human months is 15 a month in its first year, 9 a month in its
 * second, then 4 (cats, small dogs), 5 (medium) or 6 (large dogs); a dose is the dose per kg times
 * the weight (sent in grams); a young dog's healthy weight is its share of the adult's by month.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.server.StandInServer.Call;
import standin.server.StandInServer.ServerError;

final class ToolHandlers {

    private ToolHandlers() {
    }

    static void register(StandInServer server) {
        seed(server.state);
        server.register("services/ageConvert", call -> {
            call.session();
            long months = call.number("petAge");
            if (months <= 0) {
                throw new ServerError(400, "No age");
            }
            long perMonthLater = call.number("petType") == 2 ? 4 : 3 + Math.max(1, Math.min(3, call.number("bodySize")));
            long human = Math.min(months, 12) * 15 + Math.max(0, Math.min(months, 24) - 12) * 9 + Math.max(0, months - 24) * perMonthLater;
            JsonObject answer = new JsonObject();
            answer.addProperty("humanAge", human);
            return answer;
        });
        server.register("services/weightTest", ToolHandlers::weightTest);
        server.register("services/getMedicineCalculate", call -> {
            call.session();
            if (call.number("weight") <= 0 || call.params.get("adultDosage").getAsFloat() <= 0) {
                throw new ServerError(400, "Weight and dose must be above 0");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("dosage", Math.round(call.params.get("adultDosage").getAsDouble() * call.number("weight") / 10.0) / 100f);
            return answer;
        });
        server.register("services/getMedicineList", call -> {
            call.session();
            JsonObject answer = new JsonObject();
            answer.add("medicineList", ServicesHandlers.array(call.state.table("medicine").values()));
            answer.addProperty("count", call.state.table("medicine").size());
            return answer;
        });
        server.register("services/getDiseaseList", call -> {
            call.session();
            JsonArray diseases = new JsonArray();
            for (JsonObject disease : call.state.table("disease").values()) {
                if (disease.get("raceId").getAsLong() == call.number("raceId")) {
                    JsonObject bean = new JsonObject();
                    bean.add("name", disease.get("name"));
                    bean.addProperty("introduceUrl", call.server.url() + "/files/" + disease.get("key").getAsString());
                    diseases.add(bean);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("diseases", diseases);
            return answer;
        });

        // games: the apps are the featured list, the web games the paged one
        server.register("services/getFineGameList", call -> {
            call.session();
            return NewsHandlers.byPage(call, games(call, 1), "games");
        });
        server.register("services/getGameList", call -> {
            call.session();
            return NewsHandlers.byTime(call, games(call, 2), "createTime", "games");
        });
        server.register("services/getGameDetail", call -> {
            call.session();
            JsonObject game = call.state.table("game").get(call.number("id"));
            if (game == null) {
                throw new ServerError(404, "no such game");
            }
            return gameBean(call, game);
        });

        // the tally book
        server.register("tally/categoryList", call -> {
            call.uid();
            JsonObject answer = new JsonObject();
            answer.add("categoryList", ServicesHandlers.array(call.state.table("tallyCategory").values()));
            return answer;
        });
        server.register("tally/addTally", ToolHandlers::addTally);
        server.register("tally/delTally", call -> {
            JsonObject tally = call.state.table("tally").get(call.number("tallybookId"));
            if (tally == null || tally.get("uid").getAsLong() != call.uid()) {
                throw new ServerError(404, "no such entry");
            }
            call.state.table("tally").remove(call.number("tallybookId"));
            return Boolean.TRUE;
        });
        server.register("tally/listTallybook", ToolHandlers::tallyList);
        server.register("tally/summaryReport", ToolHandlers::summary);
    }

    static void seed(State state) {
        int[][] adult = {{25000, 34000}, {16000, 27000}, {10000, 14000}, {3000, 8000}, {25000, 36000}, {8000, 11000},
                {4000, 8000}, {4500, 9000}, {3000, 5500}, {2500, 5000}};
        int i = 0;
        for (JsonObject breed : state.table(PetHandlers.BREEDS).values()) {
            if (breed.get("raceId").getAsInt() <= 2 && i < adult.length) {
                JsonObject range = new JsonObject();
                range.addProperty("min", adult[i][0]);
                range.addProperty("max", adult[i][1]);
                state.table("breedWeight").put(breed.get("id").getAsLong(), range);
                i++;
            }
        }
        String[][] medicines = {{"Amoxicillin", "An antibiotic for bacterial infections."}, {"Meloxicam", "Eases pain and swelling."},
                {"Praziquantel", "Treats tapeworms."}};
        for (String[] m : medicines) {
            JsonObject medicine = new JsonObject();
            long id = state.nextId();
            medicine.addProperty("name", m[0]);
            medicine.addProperty("summary", m[1]);
            medicine.addProperty("icon", "");
            state.table("medicine").put(id, medicine);
        }
        String[][] diseases = {{"1", "Canine parvovirus", "Vomiting and bloody diarrhoea in young dogs; see a vet at once."},
                {"1", "Kennel cough", "A dry, honking cough caught from other dogs."},
                {"2", "Feline calicivirus", "Sneezing and mouth ulcers."},
                {"2", "Hairballs", "Brushing helps; see a vet if your cat stops eating."}};
        for (String[] d : diseases) {
            JsonObject disease = new JsonObject();
            long id = state.nextId();
            disease.addProperty("raceId", Integer.parseInt(d[0]));
            disease.addProperty("name", d[1]);
            disease.addProperty("key", "disease-" + id + ".html");
            state.files.put("disease-" + id + ".html", ("<html><body><h1>" + d[1] + "</h1><p>" + d[2] + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            state.table("disease").put(id, disease);
        }
        Object[][] games = {{1, "Puppy Run", "com.example.puppyrun", "Run and jump with your puppy.", "2.4"},
                {1, "Cat Puzzle", "com.example.catpuzzle", "Match the kittens.", "3.1"},
                {2, "Fetch!", "", "Throw the ball as far as you can.", ""},
                {2, "Pet Salon", "", "Groom the pets before the show.", ""}};
        long time = System.currentTimeMillis() - games.length * 1000L;
        for (Object[] g : games) {
            JsonObject game = new JsonObject();
            long id = state.nextId();
            game.addProperty("id", id);
            game.addProperty("type", (Integer) g[0]);
            game.addProperty("name", (String) g[1]);
            game.addProperty("packageName", (String) g[2]);
            game.addProperty("introduce", (String) g[3]);
            game.addProperty("content", (String) g[3]);
            game.addProperty("icon", "");
            game.addProperty("banner", "");
            game.addProperty("size", (String) g[4]);
            game.addProperty("key", (Integer) g[0] == 1 ? "game-" + id + ".apk" : "game-" + id + ".html");
            game.add("imageUrls", new JsonArray());
            game.addProperty("createTime", time += 1000L);
            state.files.put(game.get("key").getAsString(), ((String) g[1]).getBytes(StandardCharsets.UTF_8));
            state.table("game").put(id, game);
        }
        String[][] categories = {{"Food", "F2A65A"}, {"Medical", "E05A5A"}, {"Toys", "6DA1D7"}, {"Grooming", "81B29A"}, {"Other", "9C89B8"}};
        for (String[] c : categories) {
            JsonObject category = new JsonObject();
            long id = state.nextId();
            category.addProperty("id", id);
            category.addProperty("name", c[0]);
            category.addProperty("icon", "");
            category.addProperty("color", c[1]);
            state.table("tallyCategory").put(id, category);
        }
    }

    private static JsonObject weightTest(Call call) throws ServerError {
        call.session();
        JsonObject range = call.state.table("breedWeight").get(call.number("breedId"));
        if (range == null) {
            throw new ServerError(404, "No weight data for this breed");
        }
        long month = call.number("month");
        if (month != 1000 && (month < 3 || month > 11)) {
            throw new ServerError(400, "Age out of range");
        }
        if (call.number("weight") <= 0) {
            throw new ServerError(400, "No weight");
        }
        // 1000 is an adult.
        double share = month == 1000 ? 1 : month / 12.0;
        int min = (int) (range.get("min").getAsInt() * share);
        int max = (int) (range.get("max").getAsInt() * share);
        long weight = call.number("weight");
        JsonObject answer = new JsonObject();
        answer.addProperty("weightMin", min);
        answer.addProperty("weightMax", max);
        if (weight < min) {
            answer.addProperty("testResult", 2);
            answer.addProperty("testSuggest", "A little light: feed a bit more and ask your vet.");
        } else if (weight > max) {
            answer.addProperty("testResult", 3);
            answer.addProperty("testSuggest", "A little heavy: cut treats and walk more.");
        } else {
            answer.addProperty("testResult", 1);
            answer.addProperty("testSuggest", "Keep up the good feeding and exercise.");
        }
        return answer;
    }

    private static List<JsonObject> games(Call call, int type) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject game : call.state.table("game").descendingMap().values()) {
            if (game.get("type").getAsInt() == type) {
                list.add(gameBean(call, game));
            }
        }
        return list;
    }

    /** A game as the app reads it (GameBean / GameDetailBean). */
    private static JsonObject gameBean(Call call, JsonObject game) {
        JsonObject bean = game.deepCopy();
        String url = call.server.url() + "/files/" + game.get("key").getAsString();
        bean.remove("key");
        bean.addProperty(game.get("type").getAsInt() == 1 ? "downloadUrl" : "url", url);
        return bean;
    }

    private static JsonObject addTally(Call call) throws ServerError {
        long uid = call.uid();
        if (!call.state.table("tallyCategory").containsKey(call.number("categoryId"))) {
            throw new ServerError(404, "no such category");
        }
        if (call.number("money") <= 0) {
            throw new ServerError(400, "The amount must be above 0");
        }
        JsonObject tally = new JsonObject();
        long id = call.state.nextId();
        tally.addProperty("tallybookId", id);
        tally.addProperty("uid", uid);
        tally.addProperty("createTime", call.number("createTime") > 0 ? call.number("createTime") : System.currentTimeMillis());
        tally.addProperty("categoryId", call.number("categoryId"));
        tally.addProperty("money", call.number("money"));
        tally.addProperty("content", call.string("content"));
        tally.addProperty("url", call.string("url"));
        call.state.table("tally").put(id, tally);
        return tallyBean(call, tally, mine(call, uid));
    }

    /** The caller's entries, newest first. */
    private static List<JsonObject> mine(Call call, long uid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject tally : call.state.table("tally").values()) {
            if (tally.get("uid").getAsLong() == uid) {
                list.add(tally);
            }
        }
        list.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        return list;
    }

    /** A TallyBean: the entry with its category, and the totals of its day and year. */
    private static JsonObject tallyBean(Call call, JsonObject tally, List<JsonObject> all) {
        JsonObject bean = tally.deepCopy();
        JsonObject category = call.state.table("tallyCategory").get(tally.get("categoryId").getAsLong());
        bean.add("name", category.get("name"));
        bean.add("icon", category.get("icon"));
        long time = tally.get("createTime").getAsLong();
        long day = 0;
        long year = 0;
        for (JsonObject other : all) {
            long t = other.get("createTime").getAsLong();
            if (field(t, Calendar.YEAR) == field(time, Calendar.YEAR)) {
                year += other.get("money").getAsLong();
                if (field(t, Calendar.DAY_OF_YEAR) == field(time, Calendar.DAY_OF_YEAR)) {
                    day += other.get("money").getAsLong();
                }
            }
        }
        bean.addProperty("dayTotal", day);
        bean.addProperty("yearTotal", year);
        return bean;
    }

    private static int field(long time, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(field);
    }

    /** The page after the cursor createTime (0: the first), newest first; "time" the next cursor. */
    private static JsonObject tallyList(Call call) throws ServerError {
        long uid = call.uid();
        List<JsonObject> all = mine(call, uid);
        long cursor = call.number("createTime");
        long pageSize = call.number("pageSize") > 0 ? call.number("pageSize") : 20;
        JsonArray items = new JsonArray();
        boolean more = false;
        long last = 0;
        for (JsonObject tally : all) {
            if (cursor > 0 && tally.get("createTime").getAsLong() >= cursor) {
                continue;
            }
            if (items.size() == pageSize) {
                more = true;
                break;
            }
            items.add(tallyBean(call, tally, all));
            last = tally.get("createTime").getAsLong();
        }
        JsonObject answer = new JsonObject();
        answer.add("tallybooks", items);
        answer.addProperty("count", all.size());
        answer.addProperty("time", more ? last : 0);
        return answer;
    }

    /** The caller's spending per category in the year ("2024") or month ("202403") groupBy names. */
    private static JsonObject summary(Call call) throws ServerError {
        long uid = call.uid();
        String groupBy = call.string("groupBy");
        JsonArray reports = new JsonArray();
        long total = 0;
        for (JsonObject category : call.state.table("tallyCategory").values()) {
            long money = 0;
            for (JsonObject tally : mine(call, uid)) {
                long t = tally.get("createTime").getAsLong();
                String period = groupBy.length() > 4
                        ? String.format("%04d%02d", field(t, Calendar.YEAR), field(t, Calendar.MONTH) + 1)
                        : String.format("%04d", field(t, Calendar.YEAR));
                if (period.equals(groupBy) && tally.get("categoryId").equals(category.get("id"))) {
                    money += tally.get("money").getAsLong();
                }
            }
            if (money > 0) {
                JsonObject report = new JsonObject();
                report.add("name", category.get("name"));
                report.add("icon", category.get("icon"));
                report.add("color", category.get("color"));
                report.addProperty("money", money);
                reports.add(report);
                total += money;
            }
        }
        for (int i = 0; i < reports.size(); i++) {
            JsonObject report = reports.get(i).getAsJsonObject();
            report.addProperty("percent", report.get("money").getAsLong() * 1f / total);
        }
        JsonObject answer = new JsonObject();
        answer.add("reports", reports);
        return answer;
    }
}
