package vallerix.vallerix;

//the commands that the portal's pages and push messages send
public enum ActionEnum {
    noaction,
    location,
    deviceidentifier,
    takephoto,
    debugmode,
    reset,
    refresh,
    halt,
    savesettings,
    savehiddensettings
}
