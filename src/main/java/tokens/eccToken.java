package tokens;

import java.io.PrintWriter;

//everything that can be part of a code listing
public abstract class eccToken {

    // and for printing purposes (e.g. debugging), we need this...
    public abstract void printCode();
    
    // for writing the (VHDL) code
    public abstract void writeVHDLCode(PrintWriter out, boolean forSiaSim);
}
