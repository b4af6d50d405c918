package fr.bratafen.sample.logging.backend;

import fr.bratafen.twitter.Recipient;

import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.osgi.service.log.LogEntry;
import org.osgi.service.log.LogListener;
import org.osgi.service.log.LogReaderService;
import org.osgi.service.log.LogService;

/**
 * Log component listening to a LogReaderService and reporting the log messages to the Twitter account.
 */
public class Log2Twitter implements LogListener, Pojo {
    /**
     * The Twitter user.
     * The flag tells whether the twitterUser field is managed by the instance manager.
     * @see #readTwitterUser()
     * @see #writeTwitterUser(Recipient)
     */
    private  boolean  twitterUserIntercepted;
    Recipient  twitterUser;

    /**
     * The Log reader service to monitor.
     * The flag tells whether the logReader field is managed by the instance manager.
     * @see #readLogReader()
     * @see #writeLogReader(LogReaderService)
     */
    private  boolean  logReaderIntercepted;
    LogReaderService  logReader;
    private InstanceManager __IM;


    /**
     * Reads the twitterUser field, through the instance manager when the field is intercepted.
     * @return the twitterUser field
     */
    Recipient  readTwitterUser  ()  {
        if (!this.twitterUserIntercepted) {
            return this.twitterUser;
        }
        return (Recipient) __IM.onGet(this, "twitterUser");
	}

    /**
     * Writes the twitterUser field, through the instance manager when the field is intercepted.
     * @param twitterUser the new twitterUser value
     */
    void  writeTwitterUser  (Recipient twitterUser)  {
        if (!this.twitterUserIntercepted) {
            this.twitterUser = twitterUser;
            return;
        }
        // While intercepted, the value goes to the manager and the twitterUser field itself is
        // left unchanged.
        __IM.onSet(this, "twitterUser", twitterUser);
	}

    /**
     * Reads the logReader field, through the instance manager when the field is intercepted.
     * @return the logReader field
     */
    LogReaderService  readLogReader  ()  {
        if (!this.logReaderIntercepted) {
            return this.logReader;
        }
        return (LogReaderService) __IM.onGet(this, "logReader");
	}

    /**
     * Writes the logReader field, through the instance manager when the field is intercepted.
     * @param logReader the new logReader value
     */
    void  writeLogReader  (LogReaderService logReader)  {
        if (!this.logReaderIntercepted) {
            this.logReader = logReader;
            return;
        }
        __IM.onSet(this, "logReader", logReader);
	}

    /**
     * Creates the component without an instance manager.
     */
    public Log2Twitter() {
        // With no manager, every read and write goes straight to the fields, so twitterUser and
        // logReader must be assigned before activate or logged run.
        this(null);
    }
    
    private Log2Twitter(InstanceManager im) {
        setInstanceManager(im);
    }

    /**
     * Whether calls to activate() are reported to the instance manager.
     */
    private  boolean  activateIntercepted;

    /**
     * The activate() method is called when the component is starting.
     * It registers this listener into the LogReaderService.
     */
    public void activate() {
        if (!activateIntercepted) {
            activateInternal();
            return;
        }

        try {
            __IM.onEntry(this, "activate", new Object[0]);
            activateInternal();
            __IM.onExit(this, "activate", null);
        }
        catch (Throwable e) {
            // A failure skips onExit, reports through onError and is rethrown unchanged, so the
            // manager sees exactly one of onExit or onError per call.
            __IM.onError(this, "activate", e);
            throw e;
        }
	}

    private void  activateInternal  ()  {
        readLogReader().addLogListener(this);
	}

    /**
     * Whether calls to inactivate() are reported to the instance manager.
     */
    private  boolean  inactivateIntercepted;

    /**
     * The inactivate() method is invoked when the component is stopping.
     * It unregisters this listener.
     */
    public void inactivate() {
        if (!inactivateIntercepted) {
            inactivateInternal();
            return;
        }

        try {
            __IM.onEntry(this, "inactivate", new Object[0]);
            inactivateInternal();
            __IM.onExit(this, "inactivate", null);
        }
        catch (Throwable e) {
            __IM.onError(this, "inactivate", e);
            throw e;
        }
	}

    private void  inactivateInternal  ()  {
        readLogReader().removeLogListener(this);
	}

    /**
     * Whether calls to logged() are reported to the instance manager.
     */
    private  boolean  loggedIntercepted;

    /**
     * The logged() method is invoked each time a new log message is received.
     * 
     * @param log the received log message
     */
    public void logged(LogEntry log) {
        if (!loggedIntercepted) {
            loggedInternal(log);
            return;
        }

        try {
            // This identifier must match the one checked in setInstanceManager and passed to
            // onExit and onError, or the manager would see unpaired calls.
            __IM.onEntry(this, "logged$org_osgi_service_log_LogEntry", new Object[]{log});
            loggedInternal(log);
            __IM.onExit(this, "logged$org_osgi_service_log_LogEntry", null);
        }
        catch (Throwable e) {
            __IM.onError(this, "logged$org_osgi_service_log_LogEntry", e);
            throw e;
        }
	}

    private void  loggedInternal  (LogEntry log)  {
        // Entries with no bundle or no symbolic name are dropped before the name checks below read
        // the name.
        if (log.getBundle() == null || log.getBundle().getSymbolicName() == null) {
            return;
        }


        /* Filter out log from Felix */
        if ("org.apache.felix.framework".equals(log.getBundle().getSymbolicName())) {
            return;
        }

        /*
          Filter out log from the TwitterService
         */
        if ("TwitterService".equals(log.getBundle().getSymbolicName())) {
            return;
        }


        String logMsg;

        
        // The exception message wins over the log message; a null message is concatenated as
        // "null".
        if (log.getException() != null) {
            logMsg = log.getException().getMessage();
        }
        else{
            logMsg = log.getMessage();
        }
        
        // The level becomes a prefix: a LOG_WARNING entry with message "disk full" is sent as
        // "WARNING!disk full".
        switch (log.getLevel()) {
            case LogService.LOG_DEBUG :
                readTwitterUser().sendMessage("DEBUG!" + logMsg);
                break;

            case LogService.LOG_INFO :
                readTwitterUser().sendMessage("INFO!" + logMsg);
                break;
            case LogService.LOG_WARNING :
                readTwitterUser().sendMessage("WARNING!" + logMsg);
                break;
            case LogService.LOG_ERROR :
                readTwitterUser().sendMessage("ERROR!" + logMsg);
                break;
            // Any level other than the four LogService constants sends nothing.
            default:
                break;
        }

	}

    /**
     * A null manager leaves every intercepted flag false and __IM null, so fields and lifecycle
     * methods then work directly and getComponentInstance returns null.
     */
    private void setInstanceManager(InstanceManager im) {
		if(im == null) {
			return;
		}
        this.__IM = im;
        // The flags are set only here, once; a field or method missing from the registered sets is
        // never routed through the manager.
        Set registredFields = __IM.getRegistredFields();

        if (registredFields != null) {
            if (registredFields.contains("logReader")) {
                this.logReaderIntercepted = true;
		    }

	        if (registredFields.contains("twitterUser")) {
                this.twitterUserIntercepted = true;
		    }

		}

	    Set registredMethods = __IM.getRegistredMethods();
	    if (registredMethods != null) {
	        if (registredMethods.contains("activate")) {
                this.activateIntercepted = true;
		    }

	        if (registredMethods.contains("inactivate")) {
                this.inactivateIntercepted = true;
		    }

	        if (registredMethods.contains("logged$org_osgi_service_log_LogEntry")) {
                this.loggedIntercepted = true;
		    }

		}

	}

    public ComponentInstance getComponentInstance() {
        return this.__IM;
	}


}
