// Stands in for the app's hosted Parse backend (user accounts and subscription end date,
// cloud backups in AndroidManualbackup, barcode photos in barcodeitems): the real
// parse-server on PostgreSQL, files on disk. Local only; started by stubs/start-servers.sh,
// run from stubs/server/run (files go to run/files).
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = 1337;
const appId = 'ultimatevaluediary';
const masterKey = process.env.PARSE_MASTER_KEY || 'ultimatevaluediary-master-local';
const serverURL = `http://localhost:${port}/parse`;
const localURL = `http://127.0.0.1:${port}/parse`;

// The classes and fields the app writes (Form_Secure_Backup, Form_Uploadbarcode,
// Form_UploadAlchBarcode, Form_Purchase_Premium), so their types are fixed from the start.
const schemas = {
	_User: { subenddate: 'String', playtoken: 'String' },
	AndroidManualbackup: { userName: 'String', databaseFile: 'File' },
	barcodeitems: { barcode: 'String', image: 'File' },
};

async function ensureSchemas() {
	const headers = { 'X-Parse-Application-Id': appId, 'X-Parse-Master-Key': masterKey, 'Content-Type': 'application/json' };
	const all = await (await fetch(`${localURL}/schemas`, { headers })).json();
	for (const [className, fields] of Object.entries(schemas)) {
		const known = (all.results.find((s) => s.className === className) || {}).fields;
		const missing = {};
		for (const [name, type] of Object.entries(fields)) {
			if (!known || !known[name]) missing[name] = { type };
		}
		if (Object.keys(missing).length === 0) continue;
		const res = await fetch(`${localURL}/schemas/${className}`, {
			method: known ? 'PUT' : 'POST', headers, body: JSON.stringify({ className, fields: missing }),
		});
		if (!res.ok) throw new Error(`schema ${className}: ${res.status} ${await res.text()}`);
	}
}

ParseServer.startApp({
	databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/ultimatevaluediary',
	appId,
	clientKey: 'ultimatevaluediary-client',
	masterKey,
	serverURL,
	mountPath: '/parse',
	port,
	host: '127.0.0.1',
	allowClientClassCreation: true,
	filesAdapter: new FSFilesAdapter(),
	// The app uploads barcode photos without asking the user to log in first.
	fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
}).then(ensureSchemas).then(() => console.log(`parse-server ready on ${serverURL}`), (e) => {
	console.error(e);
	process.exit(1);
});
