/*
 * Gson-mapped holder for three optional team ids that can also be parsed from, and rendered as, a
 * comma-separated string in the order stb, sos, sta. Equality compares those rendered strings.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.ObjectUtils;

import java.io.Serializable;

public class TeamIds implements Serializable {
    @SerializedName("stb_team_id")
    public Integer stbTeamId;
    @SerializedName("sta_team_id")
    public Integer staTeamId;
    @SerializedName("sos_team_id")
    public Integer sosTeamId;

    //parsing "stb,sos,sta" to TeamIds
    static public TeamIds parse(String teamIds) {
        // Text without a comma, or with fewer than three parts, gives null; parts after the third
        // are ignored. String.split drops trailing empty parts, so "5,6," yields two parts and
        // therefore null.
        if (StringUtils.isEmpty(teamIds) || !teamIds.contains(",")) {
            return null;
        }
        String[] teamIdArray = teamIds.split(",");
        if (teamIdArray.length < 3) {
            return null;
        }
        TeamIds ids = new TeamIds();
        // An empty part gives a null id, as in "5,,7". A part that is not a number stops parsing,
        // so "5,x,7" keeps stb as 5 and leaves sos and sta null.
        try {
            ids.stbTeamId = StringUtils.isEmpty(teamIdArray[0]) ? null : Integer.valueOf(teamIdArray[0]);
            ids.sosTeamId = StringUtils.isEmpty(teamIdArray[1]) ? null : Integer.valueOf(teamIdArray[1]);
            ids.staTeamId = StringUtils.isEmpty(teamIdArray[2]) ? null : Integer.valueOf(teamIdArray[2]);
        } catch (Exception ignore) {
        }
        return ids;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (o == this) return true;
        if (o == null) return false;
        if (!(o instanceof TeamIds)) return false;
        TeamIds that = (TeamIds) o;
        return ObjectUtils.isEqual(toString(), that.toString());
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // A null id is written as a single space, so ids 5, null and 7 render as "5, ,7".
        builder.append(stbTeamId==null?" ":stbTeamId.toString()).append(",");
        builder.append(sosTeamId==null?" ":sosTeamId.toString()).append(",");
        builder.append(staTeamId==null?" ":staTeamId.toString());
        return builder.toString();
    }
}
