package feedback;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.mail.MailResource;
import com.galsario.remote.utils.log.LogArchive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prepares the log files for an e-mail to support: packs the data directory into a zip beside it
 * ("mail/logs.zip") and gives its path as the result's data.
 */
public class SendFormViewModel extends ViewModel {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    public final MutableLiveData<MailResource<String>> result = new MutableLiveData<>();

    /**
     * Starts packing the folder; without a folder the result has no attachment.
     */
    public void setDataDirectory(File dataDirectory) {
        result.setValue(MailResource.loading(null));
        if (dataDirectory == null) {
            result.setValue(MailResource.success(null));
            return;
        }
        new Thread(() -> {
            File archive = new File(new File(dataDirectory.getParentFile(), "mail"), "logs.zip");
            archive.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(archive)) {
                LogArchive.write(dataDirectory, out);
                result.postValue(MailResource.success(archive.getPath()));
            } catch (IOException e) {
                LOG.error("packing the logs failed:\n", e);
                result.postValue(MailResource.error(null));
            }
        }, "MailLogs").start();
    }
}
