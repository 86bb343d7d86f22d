/*
 * Converts between three forms of the same twelve categories: an icon path text in a white or blue
 * variant, a number from 1 to 12, and resource ids for two texts per category. getCod turns a path
 * text into the number. getDescription and getResumeMatch take that number as decimal text and
 * return a resource id as text. The order is shared across all methods, so one number picks the
 * matching icon, description and summary. The class holds no state, so calls may come in any
 * order.
 */
package br.com.elmevan.yzzii.extras;

import br.com.elmevan.yzzii.R;

public class GetMatch {
    /**
     * Builds the result by first picking a table by type and then matching cod against that
     * table's twelve names. The number stays -1 unless both steps match.
     */
    public static int getCod(String cod, String type){

        // -1 means no match. It is returned for a null cod, for a type other than "white" or
        // "blue", and for a cod not in the chosen table.
        int codm = -1;

        if(cod !=null){

            // A String switch compares with equals, so matching is exact and case-sensitive:
            // "White" falls to default and gives -1. When cod is non-null, a null type throws
            // NullPointerException here, because a switch on a null String does that.
            switch(type){
                case "white":
                    switch(cod){
                        // cod must equal this whole literal text, not an R.drawable int value. For
                        // example, the radio white path with type "white" gives 3. The same path
                        // with type "blue" gives -1, because the blue table lists only the _blue_
                        // names.
                        case "br.com.elmevan.yzzii.R.drawable.ic_palette_white_48dp":
                            codm = 1;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_video_library_white_48dp":
                            codm = 2;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_radio_white_48dp":
                            codm = 3;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_directions_bike_white_48dp":
                            codm = 4;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_favorite_white_48dp":
                            codm = 5;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_people_white_48dp":
                            codm = 6;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_location_city_white_48dp":
                            codm = 7;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_work_white_48dp":
                            codm = 8;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_school_white_48dp":
                            codm = 9;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_important_devices_white_48dp":
                            codm = 10;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_airplanemode_active_white_48dp":
                            codm = 11;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_games_white_48dp":
                            codm = 12;
                            break;
                    }
                    break;
                case "blue":
                    switch(cod){
                        // This table keeps the same order as the white one, so both colour
                        // variants of an icon give one number. For example, the games icon gives
                        // 12 in white and in blue.
                        case "br.com.elmevan.yzzii.R.drawable.ic_palette_blue_48dp":
                            codm = 1;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_video_library_blue_48dp":
                            codm = 2;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_radio_blue_48dp":
                            codm = 3;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_directions_bike_blue_48dp":
                            codm = 4;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_favorite_blue_48dp":
                            codm = 5;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_people_blue_48dp":
                            codm = 6;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_location_city_blue_48dp":
                            codm = 7;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_work_blue_48dp":
                            codm = 8;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_school_blue_48dp":
                            codm = 9;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_important_devices_blue_48dp":
                            codm = 10;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_airplanemode_active_blue_48dp":
                            codm = 11;
                            break;
                        case "br.com.elmevan.yzzii.R.drawable.ic_games_blue_48dp":
                            codm = 12;
                            break;
                    }
                    break;
                default:
                    break;
            }

        }

        return codm;
    }

    // Always returns 0; the arguments are not used.
    public static int getPosition(String cod, String type){
        return 0;
    }

    /**
     * Takes the category as decimal text, so an int from getCod must be converted first:
     * String.valueOf(10) gives "10", which matches. "010" or " 10" does not match and gives null.
     */
    public static String getDescription(String cod){

        String coddesc = null;

        if(cod !=null){

            switch(cod){
                case "1":
                    // String.valueOf on an R.string field yields the digits of the resource id,
                    // not the string's text. Integer.parseInt on the result gives back the int id,
                    // which a Context can resolve.
                    coddesc = String.valueOf(R.string.text00101);
                    break;
                case "2":
                    coddesc = String.valueOf(R.string.text00102);
                    break;
                case "3":
                    coddesc = String.valueOf(R.string.text00103);
                    break;
                case "4":
                    coddesc = String.valueOf(R.string.text00104);
                    break;
                case "5":
                    coddesc = String.valueOf(R.string.text00105);
                    break;
                case "6":
                    coddesc = String.valueOf(R.string.text00106);
                    break;
                case "7":
                    coddesc = String.valueOf(R.string.text00107);
                    break;
                case "8":
                    coddesc = String.valueOf(R.string.text00108);
                    break;
                case "9":
                    coddesc = String.valueOf(R.string.text00109);
                    break;
                case "10":
                    coddesc = String.valueOf(R.string.text001010);
                    break;
                case "11":
                    coddesc = String.valueOf(R.string.text001011);
                    break;
                case "12":
                    coddesc = String.valueOf(R.string.text001012);
                    break;
                default:
                    break;
            }

        }

        // null when cod is null or is not one of "1" to "12", for example "0" or "13".
        return coddesc;

    }

    /**
     * Uses the same keys and the same return form as getDescription, but each code selects a
     * second resource id for the category. Code 1 selects the first entry below and code 12 the
     * last.
     */
    public static String getResumeMatch(String cod){
        //1,2,3,4,5,6,7,8,9,10,11,12
        String coddesc = null;

        if(cod !=null){

            switch(cod){
                case "1":
                    coddesc = String.valueOf(R.string.match_resume_arte001092993883001);
                    break;
                case "2":
                    coddesc = String.valueOf(R.string.match_resume_filmes001092993883002);
                    break;
                case "3":
                    coddesc = String.valueOf(R.string.match_resume_musica001092993883002);
                    break;
                case "4":
                    coddesc = String.valueOf(R.string.match_resume_esportes001092993883002);
                    break;
                case "5":
                    coddesc = String.valueOf(R.string.match_resume_namoro001092993883002);
                    break;
                case "6":
                    coddesc = String.valueOf(R.string.match_resume_amizade001092993883002);
                    break;
                case "7":
                    coddesc = String.valueOf(R.string.match_resume_religiao001092993883002);
                    break;
                case "8":
                    coddesc = String.valueOf(R.string.match_resume_trabalho001092993883002);
                    break;
                case "9":
                    coddesc = String.valueOf(R.string.match_resume_educacao001092993883002);
                    break;
                case "10":
                    coddesc = String.valueOf(R.string.match_resume_tecnologia001092993883002);
                    break;
                case "11":
                    coddesc = String.valueOf(R.string.match_resume_viagens001092993883002);
                    break;
                case "12":
                    coddesc = String.valueOf(R.string.match_resume_games001092993883002);
                    break;
                default:
                    break;
            }

        }

        // null for a null cod or any key outside "1" to "12". Callers converting the result with
        // Integer.parseInt must check for this first.
        return coddesc;

    }

}
