package flipboard.abtest;

import android.content.SharedPreferences;

import flipboard.json.JsonUtil;
import flipboard.model.FLObject;
import flipboard.service.ErrorExtras;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.StringUtil;

import java.security.InvalidParameterException;
import java.util.Arrays;

import net.hockeyapp.android.ExceptionHandler;

/**
 * Helper class that handle logic related to A/B Test feature.
 */
public final class ExperimentManager {
    /* Keys of the client side experiments applied from the server's list. */
    private static StringBuilder localExperimentKeys = new StringBuilder();

    /* Cached server side experiment keys from last time. */
    private static String serverExperimentKeys;

    /**
     * Add one client side experiment into our system and cache it
     * in the shared preference of our application.
     *
     * @param id experiment id
     * @param arm experiment group id that user fall into
     */
    public static void addClientExperiment(String id, String arm) {
        // Both parts are required because the stored token is "id_arm"; an empty part would record
        // a token like "189_".
        if (StringUtil.isNullOrEmpty(id) || StringUtil.isNullOrEmpty(arm)) {
            throw new IllegalArgumentException("Experiment Id:" + id
                    + " or group id:" + arm + " is null or empty");
        }

        // Cache different groups of data into our shared preference.
        String newExperiment = Format.format("%s_%s", id, arm);
        SharedPreferences sharedPreferences = FlipboardManager.instance.prefs;
        String clientExperiments = sharedPreferences.getString(
                "experiments_from_client", null);
        // An empty stored string is treated like a missing one, so no leading comma is written.
        if (clientExperiments == null || clientExperiments.length() == 0) {
            clientExperiments = newExperiment;
        } else if (!Arrays.asList(clientExperiments.split(",")).contains(newExperiment)) {
            clientExperiments = Format.format("%s,%s",
                                clientExperiments, newExperiment);
        }

        // Writes the list back even when it is unchanged; apply() saves it asynchronously.
        sharedPreferences.edit()
                .putString("experiments_from_client",
                           clientExperiments)
                .apply();
    }

    /**
     * Record experiment keys and groups that server sent to us with
     * their corresponding FLObject.
     *
     * @param flObject Experiment related fields that received from
     *                 server solution. It contains experiment key,
     *                 experiment group that this user fall into and the
     *                 actual experiment data.
     */
    public static void saveServerExperiments(FLObject flObject) {
        // A null object leaves the cached JSON and the applied flags untouched.
        if (flObject != null) {
            // Cache experiment items into shared preference of Flipboard.
            String jsonData = JsonUtil.toJson(flObject);
            FlipboardManager.instance.prefs.edit()
                    .putString("experiments_from_server", jsonData)
                    .apply();

            // Apply server side experiment and record experiment keys from server.
            applyServerExperiments(flObject);
        }
    }

    /**
     * Loads the cached server side A/B test experiment objects, if any,
     * and applies them.
     *
     * @param sharedPreferences Shared preference of this application.
     */
    public static void loadServerExperiments(SharedPreferences sharedPreferences) {
        String json = sharedPreferences.getString("experiments_from_server", null);
        // Nothing is applied when the cache is absent; the flags keep their defaults.
        if (json != null) {
            FLObject experiments = JsonUtil.fromJson(json, FLObject.class);
            applyServerExperiments(experiments);
        }
    }

    /**
     * Fetch experiment keys that we recorded, including both client
     * side and server side experiments info.
     *
     * @return Experiment keys separated by commas.
     */
    public synchronized static String getExperimentKeys() {
        StringBuilder experiments = new StringBuilder();

        // Check for client side experiments
        String clientExperimentKeys = FlipboardManager.instance.prefs.getString(
                                      "experiments_from_client", null);
        // The order is stored client keys, then server keys, then applied client keys, with commas
        // only between non-empty parts.
        if (clientExperimentKeys != null && clientExperimentKeys.length() > 0) {
            experiments.append(clientExperimentKeys);
        }

        // Check for server side experiments
        if (serverExperimentKeys != null) {
            if (experiments.length() != 0) {
                experiments.append(",");
            }
            experiments.append(serverExperimentKeys);
        }

        // Check for applied client side experiments.
        if (localExperimentKeys != null && localExperimentKeys.length() > 0) {
            if (experiments.length() != 0) {
                experiments.append(",");
            }
            experiments.append(localExperimentKeys);
        }

        return experiments.toString();
    }

    // Synchronized method that is used to parse, apply server side experiment
    // item, as well as record server side experiment keys.
    private synchronized static void applyServerExperiments(FLObject experiments) {
        StringBuilder serverExperiments = new StringBuilder();
        // This is reset on every call, so client experiments missing from the latest object drop
        // out of the reported keys.
        localExperimentKeys = new StringBuilder();

        for (String key : experiments.keySet()) {
            FLObject experiment = experiments.getObject(key);
            // An experiment without "client_test" is treated as server side and is only recorded,
            // never applied.
            boolean isHandledByClient = experiment.getBoolean("client_test",
                                        false);

            String resolvedGroupId = experiment.getString("group");
            // An entry with no group is skipped entirely; only debug builds log it.
            if (!StringUtil.isNullOrEmpty(resolvedGroupId)) {
                // This is a server side experiment, and we're just supposed to keep the keys.
                if (!isHandledByClient) {
                    // Append the server experiment key to server experiment list.
                    if (serverExperiments.length() != 0) {
                        serverExperiments.append(",");
                    }
                    serverExperiments.append(key);
                    serverExperiments.append("_");
                    serverExperiments.append(resolvedGroupId);
                    continue;
                }

                // This is a client side experiment, and we'll need to apply them.
                boolean usedByClientSide = true;
                switch (key) {
                    case "108":
                        // Group "1" or "4" gives mode 0, "3" gives mode 2, and any other group,
                        // including unknown ones, gives mode 1.
                        switch(resolvedGroupId) {
                        case "1":
                        case "4":
                            ExperimentFlags.experiment108Mode = 0;
                            break;

                        case "3":
                            ExperimentFlags.experiment108Mode = 2;
                            break;

                        case "2":
                        default:
                            ExperimentFlags.experiment108Mode = 1;
                            break;
                        }
                        break;
                    case "78":
                        ExperimentFlags.experiment78Enabled = resolvedGroupId.equals("2");
                        break;

                    case "85":
                        ExperimentFlags.experiment85Enabled = resolvedGroupId.equals("2");
                        break;

                    case "112":
                        // Groups outside 1 to 6 leave the flag at its previous value.
                        switch (resolvedGroupId) {
                        case "1":
                        case "2":
                        case "6":
                            ExperimentFlags.experiment112Enabled = false;
                            break;

                        case "3":
                        case "4":
                        case "5":
                            ExperimentFlags.experiment112Enabled = true;
                            break;
                        }
                        break;

                    case "133":
                        // Any other group leaves the flag unchanged, so it is never cleared back
                        // to false within a process.
                        if ("3".equals(resolvedGroupId)) {
                            ExperimentFlags.experiment133Enabled = true;
                        }
                        break;

                    case "186":
                        // Group "3" gives enabled and variant; "1" or "2" gives neither; any other
                        // group gives enabled only.
                        ExperimentFlags.experiment186Enabled = !"1".equals(resolvedGroupId) && !"2".equals(resolvedGroupId);
                        ExperimentFlags.experiment186Variant = "3".equals(resolvedGroupId);
                        break;

                    default:
                        // Keys with no case here are not applied and are left out of both key
                        // lists.
                        usedByClientSide = false;
                        break;
                }

                // Append the client side experiment to client experiment list.
                if (usedByClientSide) {
                    if (localExperimentKeys.length() != 0) {
                        localExperimentKeys.append(',');
                    }
                    localExperimentKeys.append(key);
                    localExperimentKeys.append('_');
                    localExperimentKeys.append(resolvedGroupId);
                }
            } else {
                if (FlipboardManager.instance.debugBuild) {
                    InvalidParameterException exception = new InvalidParameterException(
                            "Group id is null or empty for Experiment: " + key);
                    ExceptionHandler.saveException(exception, new ErrorExtras());
                }
            }
        }

        // Append all the server side experiment info into global variable. With no server-side
        // keys, the previous ones are cleared.
        serverExperimentKeys = serverExperiments.length() > 0 ? serverExperiments.toString() : null;
    }

    /**
     * Getter method that returns maximum page size according to
     * experiment information.
     *
     * @return 250 when experiment 112 is enabled, otherwise 300.
     */
    public static int getPageSizeLimit() {
        // The limit follows experiment 112: groups 3 to 5 give 250.
        return ExperimentFlags.experiment112Enabled ? 250 : 300;
    }
}
